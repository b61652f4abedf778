package dev.selradex.mcacrime.enforcement;

/**
 * Pure reconciler for a persisted {@link ArrestPhase}: decides what to do with a stored arrest
 * record, without touching the game, so the decision matrix can be tested on its own.
 */
public final class ArrestReconcile {

    private ArrestReconcile() {
    }

    public enum Outcome {
        /** Drop the arrest record. */
        CLEAR,
        /** Complete custody now. */
        COMPLETE_NOW,
        /** Resume the guard escort. */
        RESUME_ESCORT,
        /** Re-enter safe-return recovery. */
        RECOVER
    }

    /**
     * @param anchorResolves  the arrest's anchor still resolves to a jurisdiction
     * @param lawfulCustody   the player is in lawful custody
     */
    public static Outcome decide(final ArrestPhase stored,
            final boolean jailed,
            final boolean lawfulCustody,
            final boolean anchorResolves,
            final boolean guardStillPresent,
            final boolean expired) {
        // The checks run in order, and each later check assumes the earlier phases have already
        // returned, so reordering them changes the outcomes.
        if (stored == null || stored == ArrestPhase.NONE) return Outcome.CLEAR;
        // Already in jail: just close the record.
        if (jailed) return Outcome.CLEAR;
        if (stored == ArrestPhase.JAILED) return Outcome.CLEAR;
        // An expired recovery simply ends.
        if (stored == ArrestPhase.RECOVERY) return expired ? Outcome.CLEAR : Outcome.RECOVER;
        // A confrontation alone leaves nothing to resume.
        if (stored == ArrestPhase.CONFRONTED) return Outcome.CLEAR;
        // Anchor no longer resolves: fall back to recovery.
        if (!anchorResolves) return Outcome.RECOVER;
        // This is reached only when the anchor still resolves. An escort whose guard is gone, or
        // that has expired, falls through to COMPLETE_NOW.
        if (stored == ArrestPhase.ESCORTING && guardStillPresent && !expired) {
            return Outcome.RESUME_ESCORT;
        }
        if (!lawfulCustody && stored != ArrestPhase.SURRENDERED
                && stored != ArrestPhase.RESTRAINED && stored != ArrestPhase.ESCORTING) {
            return Outcome.CLEAR;
        }
        return Outcome.COMPLETE_NOW;
    }
}
