/*
 * Guard alert state per player, held in memory: the game time guards were last alerted to them.
 * forget drops it, as when the player is released.
 */
package dev.selradex.mcacrime.enforcement;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Per-player guard alerts. */
public final class GuardEnforcement {

    /** Player to the game time of the last alert. */
    private static final Map<UUID, Long> ALERTS = new ConcurrentHashMap<>();

    private GuardEnforcement() {}

    public static void forget(UUID player) {
        ALERTS.remove(player);
    }
}
