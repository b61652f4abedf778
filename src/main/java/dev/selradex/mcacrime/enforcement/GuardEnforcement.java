/*
 * Guard alert state per player. This build raises no guard alerts against players, so a released
 * player has none to drop.
 */
package dev.selradex.mcacrime.enforcement;

import java.util.UUID;

/** Per-player guard alerts. */
public final class GuardEnforcement {

    private GuardEnforcement() {}

    /** Drops the player's alerts; none is ever raised here. */
    public static void forget(UUID player) {
    }
}
