/*
 * Stable ids of the crime actions, in the mod's namespace.
 */
package dev.selradex.mcacrime.action;

import dev.selradex.mcacrime.McaCrime;

import net.minecraft.resources.ResourceLocation;

/** Ids of the crime actions. */
public final class CrimeActionIds {
    public static final ResourceLocation GUARD_ENLIST = McaCrime.id("guard_enlist");
    public static final ResourceLocation GUARD_HANDOVER = McaCrime.id("guard_handover");
    public static final ResourceLocation GUARD_INTERVIEW = McaCrime.id("guard_interview");
    public static final ResourceLocation FRISK = McaCrime.id("frisk");
    public static final ResourceLocation ROYAL_DECREE = McaCrime.id("royal_decree");

    private CrimeActionIds() {
    }
}
