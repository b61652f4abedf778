/*
 * Guards challenging a wanted player to surrender: the encounter open against each player, held in
 * memory. displayed starts an encounter's countdown once the player's client has shown it; standDown
 * ends it, as when the player is released.
 */
package dev.selradex.mcacrime.enforcement;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/** Open guard challenges by player. */
public final class GuardChallengeService {

    /** Player to the id of the encounter open against them. */
    private static final Map<UUID, UUID> ENCOUNTERS = new ConcurrentHashMap<>();
    /** Player to the game time their open encounter was first shown, where its countdown starts. */
    private static final Map<UUID, Long> SHOWN = new ConcurrentHashMap<>();

    private GuardChallengeService() {}

    /** The guards stand down: the player's open encounter ends. */
    public static void standDown(ServerPlayer player) {
        ENCOUNTERS.remove(player.getUUID());
        SHOWN.remove(player.getUUID());
    }

    /** The player's client shows the challenge of {@code encounterId}; a stale encounter is ignored. */
    public static void displayed(ServerPlayer player, UUID encounterId) {
        if (encounterId.equals(ENCOUNTERS.get(player.getUUID()))) {
            SHOWN.putIfAbsent(player.getUUID(), player.level().getGameTime());
        }
    }
}
