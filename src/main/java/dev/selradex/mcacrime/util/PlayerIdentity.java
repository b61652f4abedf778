/*
 * Whether a UUID belongs to a player of this server: one online now, or one the server's profile
 * cache has seen.
 */
package dev.selradex.mcacrime.util;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.GameProfileCache;

/**
 * Player lookups by UUID.
 */
public final class PlayerIdentity {

    private PlayerIdentity() {
    }

    public static boolean isKnownPlayer(MinecraftServer server, UUID id) {
        if (server.getPlayerList().getPlayer(id) != null) return true;
        GameProfileCache cache = server.getProfileCache();
        return cache != null && cache.get(id).isPresent();
    }
}
