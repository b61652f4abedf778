/*
 * Whoever performs a crime action: a player, or an NPC acting on its own. Handlers ask for the
 * player behind the actor when the action needs one (guard service, chat replies); economic and
 * inventory access live in the EconomicCrimeActor and InventoryCrimeActor sub-interfaces.
 */
package dev.selradex.mcacrime.action;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/** The performer of a crime action. */
public interface CrimeActor {

    /** The player behind this actor, or {@code null} for a non-player actor. */
    @Nullable
    ServerPlayer asPlayer();
}
