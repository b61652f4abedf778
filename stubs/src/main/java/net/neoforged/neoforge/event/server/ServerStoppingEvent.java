/* Plain stand-in for the host (NeoForge), written from the mod's callers: posted by the stand-in loader around the server's life. */
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) { super(server); }
}
