/*
 * Puts one restraint on one subject: the family must have a definition for the slot, the subject's
 * rig must take the slot, and the slot must be free. The new state is written to the restraint
 * store in one step, so a refused application changes nothing.
 */
package dev.selradex.mcacrime.restraint;

import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;

/** Applies a restraint to a slot. */
public final class ApplicationTransaction {

    /** Whether the restraint went on. */
    public record Result(boolean applied) {
        static final Result APPLIED = new Result(true);
        static final Result REFUSED = new Result(false);
    }

    private ApplicationTransaction() {
    }

    /** The definition a family takes in a slot; empty where it does not fit. */
    public static Optional<RestraintDefinition> definitionFor(RestraintFamily family, RestraintSlot slot) {
        return RestraintDefinitions.of(family, slot);
    }

    static Result apply(CrimeWorldData data, LivingEntity subject, RestraintDefinition definition,
            AppliedRestraint restraint) {
        RestraintSlot slot = definition.slot();
        PhysicalRestraintState state = data.physicalRestraint(subject.getUUID());
        if (!RestraintService.rig(subject).supports(slot) || state != null && state.occupied(slot)) {
            return Result.REFUSED;
        }
        PhysicalRestraintState next = state == null
                ? new PhysicalRestraintState(subject.getUUID(), Map.of(slot, restraint))
                : state.with(slot, restraint);
        return data.store(RestraintStore.class).put(next) ? Result.APPLIED : Result.REFUSED;
    }
}
