/*
 * The one answer to "may crime data be written now". It is closed while the server's crime data is
 * read-only (saved by a newer version, or unreadable); every writer then answers read-only.
 */
package dev.selradex.mcacrime.state.world;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Whether the crime data accepts writes.
 */
public final class ServerMutationGate {

    private ServerMutationGate() {
    }

    public static boolean allows(@Nullable MinecraftServer server) {
        return server != null && allows(CrimeWorldData.get(server));
    }

    public static boolean allows(@Nullable CrimeWorldData data) {
        return data != null && data.writable();
    }
}
