/*
 * Sight rules for sand-blinded entities: a blinded observer sees a target only within close
 * contact, and canSee layers this over the normal line-of-sight check. Non-living entities are
 * never treated as blinded.
 */
package dev.selradex.mcacrime.effect;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class SandBlindness {
    private SandBlindness() {}

    public static boolean isBlinded(Entity agent) {
        // Returns false rather than querying the effect while its holder is unbound.
        return agent instanceof LivingEntity living && CrimeEffects.SAND_BLINDED.isBound()
            && living.hasEffect(CrimeEffects.SAND_BLINDED);
    }

    public static boolean blocksSight(Entity observer, Entity target) {
        if (target == null || !isBlinded(observer)) {
            return false;
        }
        // The square root is taken because withinCloseContact is given a plain distance, not a
        // squared one.
        return !SandExposurePolicy.withinCloseContact(Math.sqrt(observer.distanceToSqr(target)));
    }

    /** Line of sight that also respects sand blindness. */
    public static boolean canSee(LivingEntity observer, Entity target) {
        return observer != null && target != null
            && observer.hasLineOfSight(target)
            && !blocksSight(observer, target);
    }
}
