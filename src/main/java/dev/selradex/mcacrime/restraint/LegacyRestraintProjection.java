/*
 * Maps a physical restraint state, or a single restraint definition id, onto one RestraintType
 * value. The state overload reads only the arms slot and hands that definition's id to the id
 * overload, so both paths share one mapping.
 */
package dev.selradex.mcacrime.restraint;

import dev.selradex.mcacrime.captivity.RestraintType;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Derives coarse legacy restraint facts from the physical restraint state. */
public final class LegacyRestraintProjection {
    private LegacyRestraintProjection() {
    }

    public static RestraintType of(@Nullable PhysicalRestraintState state) {
        if (state == null) {
            return RestraintType.NONE;
        }
        // Leg and head slots are never read here, so a state with only leg tape yields NONE.
        return state.slot(RestraintSlot.ARMS)
                .flatMap(AppliedRestraint::definition)
                .map(definition -> of(definition.id()))
                .orElse(RestraintType.NONE);
    }

    public static RestraintType of(@Nullable ResourceLocation definitionId) {
        if (definitionId == null) {
            return RestraintType.NONE;
        }
        // Arm and leg variants map alike: handcuffs give LOCKED_CUFFS, shackles give CUFFS, and
        // tape or a bundle give ROPE.
        if (RestraintDefinitions.HANDCUFFS_ARMS.equals(definitionId)
                || RestraintDefinitions.HANDCUFFS_LEGS.equals(definitionId)) {
            return RestraintType.LOCKED_CUFFS;
        }
        if (RestraintDefinitions.SHACKLES_ARMS.equals(definitionId)
                || RestraintDefinitions.SHACKLES_LEGS.equals(definitionId)) {
            return RestraintType.CUFFS;
        }
        if (RestraintDefinitions.DUCK_TAPE_ARMS.equals(definitionId)
                || RestraintDefinitions.DUCK_TAPE_LEGS.equals(definitionId)
                || RestraintDefinitions.DUCK_TAPE_HEAD.equals(definitionId)
                || RestraintDefinitions.BUNDLE.equals(definitionId)) {
            return RestraintType.ROPE;
        }
        // Any id not matched above falls through to NONE rather than failing.
        return RestraintType.NONE;
    }
}
