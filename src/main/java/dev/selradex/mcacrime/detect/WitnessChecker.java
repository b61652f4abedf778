/*
 * Finds who sees an offender. A witness is another player or an MCA villager within the awareness
 * radius, alive, awake and not the victim, standing in enough light, facing the offender within the
 * view cone, and with a clear line of sight (a sand-blinded witness only sees close by) unless the
 * awareness sees through walls. The nearest witnesses are counted first, up to the awareness's
 * maximum.
 */
package dev.selradex.mcacrime.detect;

import dev.selradex.mcacrime.compat.McaCompat;
import dev.selradex.mcacrime.crime.type.CrimeAwareness;
import dev.selradex.mcacrime.effect.SandBlindness;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Witness scans. */
public final class WitnessChecker {

    private WitnessChecker() {
    }

    public static WitnessResult resolve(ServerLevel level, LivingEntity offender, @Nullable LivingEntity victim,
            CrimeAwareness awareness) {
        List<UUID> witnesses = level.getEntitiesOfClass(LivingEntity.class,
                        offender.getBoundingBox().inflate(awareness.radius()),
                        candidate -> candidate != offender && candidate != victim
                                && sees(level, candidate, offender, awareness))
                .stream()
                .sorted(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(offender)))
                .limit(Math.max(0, awareness.maxWitnesses()))
                .map(LivingEntity::getUUID)
                .toList();
        return new WitnessResult(witnesses);
    }

    static boolean sees(ServerLevel level, LivingEntity witness, LivingEntity offender, CrimeAwareness awareness) {
        if (!(witness instanceof Player && !witness.isSpectator() || McaCompat.isMcaVillager(witness))
                || !witness.isAlive() || witness.isSleeping()
                || witness.distanceToSqr(offender) > awareness.radius() * awareness.radius()) {
            return false;
        }
        if (level.getMaxLocalRawBrightness(witness.blockPosition()) / 15.0 < awareness.minLight()) {
            return false;
        }
        Vec3 toOffender = offender.getEyePosition().subtract(witness.getEyePosition()).normalize();
        if (witness.getViewVector(1.0F).dot(toOffender) < awareness.viewCone()) {
            return false;
        }
        return awareness.throughWalls() || SandBlindness.canSee(witness, offender);
    }
}
