package dev.selradex.mcacrime.api.model;

import dev.selradex.mcacrime.crime.Band;

/**
 * Read-only projection of whether a subject is a lawful combat target.
 */
public record OutlawStatusView(
        boolean lawfulCombatTarget,
        /** Whether lethal force against this subject is lawful. */
        boolean lethalForceLawful,
        /** Whether this subject is eligible for a bounty. */
        boolean bountyEligible,
        /** The specific basis key. */
        String basisKey,
        /** The heat value. */
        long heat,
        /** The karma value. */
        long karma,
        /** The karma band. */
        Band band) {
}
