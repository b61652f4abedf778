/*
 * Guards challenging a wanted player to surrender. This build opens no challenge (nothing sends
 * the challenge to a client), so a client's report that it shows one is stale and a released
 * player has none to end.
 */
package dev.selradex.mcacrime.enforcement;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Open guard challenges by player. */
public final class GuardChallengeService {

    private GuardChallengeService() {}

    /** The guards stand down: the player's open challenge ends; none is ever opened here. */
    public static void standDown(ServerPlayer player) {
    }

    /** The player's client shows the challenge of {@code encounterId}; with none open, it is ignored. */
    public static void displayed(ServerPlayer player, UUID encounterId) {
    }
}
