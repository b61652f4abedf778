/*
 * Server-side sanity checks shared by the handlers of client-requested actions: whether the
 * requesting player can act at all, and whether one entity can see another.
 */
package dev.selradex.mcacrime.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Checks a client-requested action must pass on the server, whatever the client believed. */
public final class ActionValidation {

    private ActionValidation() {
    }

    /** A player who is alive, still in the world and not a spectator. */
    public static boolean actionable(ServerPlayer player) {
        return player != null && player.isAlive() && !player.isRemoved() && !player.isSpectator();
    }

    /** Both in the same level, and the searcher's line of sight reaches the subject. */
    public static boolean hasLineOfSight(ServerPlayer searcher, LivingEntity subject) {
        return searcher != null && subject != null && searcher.level() == subject.level()
                && searcher.hasLineOfSight(subject);
    }
}
