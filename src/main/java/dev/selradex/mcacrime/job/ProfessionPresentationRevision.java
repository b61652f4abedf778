/*
 * Decides whether a saved profession presentation should be restored by comparing the profession
 * id a job is expected to have with the current one; only a confirmed mismatch skips the restore.
 */
package dev.selradex.mcacrime.job;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class ProfessionPresentationRevision {

    public enum Decision {
        RESTORE,
        RESTORE_UNVERIFIED,
        SKIP_CHANGED;

        public boolean restores() {
            return this != SKIP_CHANGED;
        }
    }

    private ProfessionPresentationRevision() {}

    public static Decision decide(@Nullable ResourceLocation expected, @Nullable ResourceLocation current) {
        // If either id is missing, no comparison can be made, so the restore still goes ahead but
        // is marked unverified.
        if (expected == null || current == null) return Decision.RESTORE_UNVERIFIED;
        return expected.equals(current) ? Decision.RESTORE : Decision.SKIP_CHANGED;
    }

    @Nullable
    public static ResourceLocation expectedFor(@Nullable CriminalJob job) {
        return job == null ? null : CriminalProfessions.professionIdFor(job);
    }
}
