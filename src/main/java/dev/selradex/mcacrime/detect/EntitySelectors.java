/*
 * Entity classification shared by detection, guards and actions: who answers a crime as a
 * responder, which responder is free to act, and whose harm is a crime.
 */
package dev.selradex.mcacrime.detect;

import dev.selradex.mcacrime.compat.McaCompat;
import dev.selradex.mcacrime.restraint.PhysicalRestraintState;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Entity predicates for the crime systems.
 */
public final class EntitySelectors {

    private EntitySelectors() {
    }

    /** A guard villager, who takes reports, arrests and prisoners. */
    public static boolean isResponder(Entity entity) {
        return entity instanceof LivingEntity living && living.isAlive() && McaCompat.isGuard(living);
    }

    /** A responder free to act: awake, not held captive and not restrained. */
    public static boolean isAvailableResponder(LivingEntity entity) {
        if (!isResponder(entity) || McaCompat.isVillagerSleeping(entity) || !(entity.level() instanceof ServerLevel level)) {
            return false;
        }
        CrimeWorldData data = CrimeWorldData.get(level.getServer());
        PhysicalRestraintState restraint = data.physicalRestraint(entity.getUUID());
        return !data.isCaptive(entity.getUUID()) && (restraint == null || !restraint.restrained());
    }

    /** A victim whose harm is a crime whatever the world's player-versus-player rule: an MCA villager. */
    public static boolean isProtected(LivingEntity entity) {
        return McaCompat.isMcaVillager(entity);
    }
}
