/* Plain stand-in for the host (NeoForge), written from the mod's callers: the running server (set by the stand-in loader). */
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.ModLoader;

public class ServerLifecycleHooks {
    public static MinecraftServer getCurrentServer() { return ModLoader.server; }
}
