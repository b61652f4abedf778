/*
 * The built-in restraint definitions: handcuffs and shackles on arms or legs, duck tape on arms,
 * legs or head, and a bundle over the arms. Each is looked up by id, or by family and slot.
 */
package dev.selradex.mcacrime.restraint;

import dev.selradex.mcacrime.McaCrime;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Ids of the built-in restraint definitions and their lookup. */
public final class RestraintDefinitions {

    public static final ResourceLocation HANDCUFFS_ARMS = McaCrime.id("handcuffs_arms");
    public static final ResourceLocation HANDCUFFS_LEGS = McaCrime.id("handcuffs_legs");
    public static final ResourceLocation SHACKLES_ARMS = McaCrime.id("shackles_arms");
    public static final ResourceLocation SHACKLES_LEGS = McaCrime.id("shackles_legs");
    public static final ResourceLocation DUCK_TAPE_ARMS = McaCrime.id("duck_tape_arms");
    public static final ResourceLocation DUCK_TAPE_LEGS = McaCrime.id("duck_tape_legs");
    public static final ResourceLocation DUCK_TAPE_HEAD = McaCrime.id("duck_tape_head");
    public static final ResourceLocation BUNDLE = McaCrime.id("bundle");

    private static final List<RestraintDefinition> ALL = List.of(
            new RestraintDefinition(HANDCUFFS_ARMS, RestraintFamily.HANDCUFFS, RestraintSlot.ARMS),
            new RestraintDefinition(HANDCUFFS_LEGS, RestraintFamily.HANDCUFFS, RestraintSlot.LEGS),
            new RestraintDefinition(SHACKLES_ARMS, RestraintFamily.SHACKLES, RestraintSlot.ARMS),
            new RestraintDefinition(SHACKLES_LEGS, RestraintFamily.SHACKLES, RestraintSlot.LEGS),
            new RestraintDefinition(DUCK_TAPE_ARMS, RestraintFamily.TAPE, RestraintSlot.ARMS),
            new RestraintDefinition(DUCK_TAPE_LEGS, RestraintFamily.TAPE, RestraintSlot.LEGS),
            new RestraintDefinition(DUCK_TAPE_HEAD, RestraintFamily.TAPE, RestraintSlot.HEAD),
            new RestraintDefinition(BUNDLE, RestraintFamily.BUNDLE, RestraintSlot.ARMS));

    private RestraintDefinitions() {
    }

    public static Optional<RestraintDefinition> byId(ResourceLocation id) {
        return ALL.stream().filter(definition -> definition.id().equals(id)).findFirst();
    }

    /** The definition a family takes in a slot; empty where the family does not fit that slot. */
    public static Optional<RestraintDefinition> of(RestraintFamily family, RestraintSlot slot) {
        return ALL.stream().filter(definition -> definition.family() == family && definition.slot() == slot).findFirst();
    }
}
