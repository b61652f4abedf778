/*
 * The villager profession ids that stand for the criminal jobs, in the mod's namespace.
 */
package dev.selradex.mcacrime.job;

import dev.selradex.mcacrime.McaCrime;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** Professions of the criminal jobs. */
public final class CriminalProfessions {
    public static final ResourceLocation THIEF_ID = McaCrime.id("thief");
    public static final ResourceLocation FENCE_ID = McaCrime.id("fence");

    private CriminalProfessions() {
    }

    /** The profession a villager with {@code job} wears, or null for no job. */
    @Nullable
    public static ResourceLocation professionIdFor(CriminalJob job) {
        return switch (job) {
            case THIEF -> THIEF_ID;
            case FENCE -> FENCE_ID;
            case NONE -> null;
        };
    }
}
