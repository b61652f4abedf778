/*
 * Guard escorts of arrested players to jail. This build starts no escort (a delivered suspect is
 * jailed at once), so a released player has no escort to drop.
 */
package dev.selradex.mcacrime.enforcement;

import java.util.UUID;

/** Escorts by player. */
public final class EscortService {

    private EscortService() {}

    /** Drops the player's escort; none is ever started here. */
    public static void forget(UUID player) {
    }
}
