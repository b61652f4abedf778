/* Plain stand-in for the host (Minecraft), written from the mod's callers: receives narrated text. */
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component text);
}
