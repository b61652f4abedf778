/*
 * Which physical actions a restrained player may still take: bound arms stop working with the
 * hands (mining, items, attacks, interaction, the inventory), bound legs stop moving on one's own
 * (walking, jumping, sprinting, steering, dismounting).
 */
package dev.selradex.mcacrime.enforcement;

import dev.selradex.mcacrime.restraint.PhysicalRestraintState;
import dev.selradex.mcacrime.restraint.RestraintAction;
import dev.selradex.mcacrime.restraint.RestraintSlot;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import net.minecraft.server.level.ServerPlayer;

/** Gates the physical actions of restrained players. */
public final class RestraintHandlers {

    private RestraintHandlers() {}

    public static boolean permits(ServerPlayer actor, RestraintAction action) {
        PhysicalRestraintState state = actor.getServer() == null ? null
                : CrimeWorldData.get(actor.getServer()).physicalRestraint(actor.getUUID());
        return state == null || !state.occupied(slotFor(action));
    }

    /** The slot whose restraint stops the action. */
    static RestraintSlot slotFor(RestraintAction action) {
        return switch (action) {
            case MINE_BLOCKS, USE_ITEM, ATTACK, INTERACT_ENTITY, INTERACT_BLOCK, DROP_ITEM, MUTATE_INVENTORY,
                    SWAP_OFFHAND, CHANGE_HOTBAR -> RestraintSlot.ARMS;
            case VOLUNTARY_MOVEMENT, JUMP, SPRINT, STEER_VEHICLE, DISMOUNT -> RestraintSlot.LEGS;
        };
    }
}
