/* Plain stand-in for the host (Forge, older API), written from the mod's callers: which way a packet travels. */
package net.minecraftforge.network;

import net.minecraftforge.fml.LogicalSide;

public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT;

    public LogicalSide getReceptionSide() { return this == PLAY_TO_SERVER ? LogicalSide.SERVER : LogicalSide.CLIENT; }
}
