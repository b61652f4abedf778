/* Plain stand-in for the host (Minecraft), written from the mod's callers: the narrator prints what it would say. */
package net.minecraft.client;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class GameNarrator {
    public void sayNow(Component text) { MinecraftServer.output.accept("[Narrator] " + text.getString()); }
}
