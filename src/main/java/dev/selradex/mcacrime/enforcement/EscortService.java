/*
 * Guard escorts of arrested players to jail, held in memory: the guard escorting each player.
 * forget drops the escort, as when the player is released.
 */
package dev.selradex.mcacrime.enforcement;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Escorts by player. */
public final class EscortService {

    /** Player to the escorting guard. */
    private static final Map<UUID, UUID> ESCORTS = new ConcurrentHashMap<>();

    private EscortService() {}

    public static void forget(UUID player) {
        ESCORTS.remove(player);
    }
}
