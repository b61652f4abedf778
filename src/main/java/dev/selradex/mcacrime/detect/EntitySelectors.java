/*
 * Entity classification shared by detection, guards and actions: who answers a crime as a
 * responder.
 */
package dev.selradex.mcacrime.detect;

import dev.selradex.mcacrime.compat.McaCompat;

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
}
