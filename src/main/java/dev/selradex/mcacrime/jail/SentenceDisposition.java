/*
 * Decides how a release treats a carrier's bound cases, and computes the heat figures involved.
 * All methods are static and keep no state, so they can be called in any order. A caller can pass
 * case resolutions to resolvedBy to get a ReleaseReason, then pass that to effectOf to get an
 * Effect.
 */
package dev.selradex.mcacrime.jail;

import dev.selradex.mcacrime.ledger.Resolution;
import dev.selradex.mcacrime.util.SafeMath;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * Pure policy for how a release disposes of a sentence: which effect each release reason has, what a
 * settlement quietens, what a released carrier still owes, and which release reason the resolutions
 * of its bound cases amount to.
 */
public final class SentenceDisposition {

    /** What a release does to the cases the carrier came in bound to. */
    public enum Effect { SERVE, SETTLE, UNBIND, NONE }

    private SentenceDisposition() {}

    /** The disposition owned by each {@link ReleaseReason}; a null reason has none. */
    public static Effect effectOf(ReleaseReason reason) {
        if (reason == null) return Effect.NONE;
        // The switch expression lists no default, so adding a ReleaseReason constant stops
        // compilation until it is mapped here.
        return switch (reason) {
            case SENTENCE_SERVED, CAPTIVITY_CAP -> Effect.SERVE;
            case BAILED, PARDON                 -> Effect.SETTLE;
            case ADMIN, INVALID_JAIL, CELL_RECLAIMED -> Effect.UNBIND;
            case EXECUTED                       -> Effect.NONE;
        };
    }

    /**
     * The quieten owed by a settlement: the lower of {@code obligation} and {@code currentHeat}, or
     * zero when either is not positive.
     */
    public static long settlement(long obligation, long currentHeat) {
        // Example: obligation 50 and heat 30 quieten 30. A zero or negative input gives 0, so the
        // result is never negative.
        if (obligation <= 0L || currentHeat <= 0L) return 0L;
        return Math.min(obligation, currentHeat);
    }

    /**
     * What a released carrier still owes: its current heat (floored at zero), clamped to the saturating
     * sum of the positive heat of the cases it was bound to. A carrier with no bound cases owes its
     * whole current heat.
     *
     * @param currentHeat      the carrier's personal heat at the moment of release.
     * @param boundCaseHeat    the heat of each case it was bound to (null/empty = none bound).
     */
    public static long legacyObligation(long currentHeat, Collection<Long> boundCaseHeat) {
        long heat = Math.max(0L, currentHeat);
        if (boundCaseHeat == null || boundCaseHeat.isEmpty()) return heat;
        long attributable = 0L;
        // Null and non-positive entries are skipped, and addSat keeps the sum from wrapping.
        // Example: heat 100 with cases [40, null, -5, 25] gives 65. If every entry is skipped the
        // result is 0, whereas an empty collection returns the whole heat.
        for (Long h : boundCaseHeat) if (h != null && h > 0L) attributable = SafeMath.addSat(attributable, h);
        return Math.min(heat, attributable);
    }

    /**
     * The release reason the bound cases' resolutions amount to. Null/empty-safe: returns a reason only
     * when every bound case is resolved — any {@code PARDONED} wins; all {@code FINED} = bailed. A null,
     * {@code UNRESOLVED} or {@code ESCAPED} resolution yields null.
     */
    @Nullable
    public static ReleaseReason resolvedBy(@Nullable Collection<Resolution> boundResolutions) {
        if (boundResolutions == null || boundResolutions.isEmpty()) return null;
        boolean anyPardoned = false, allFined = true;
        for (Resolution r : boundResolutions) {
            // One open or escaped case blocks the whole set, even after a pardon has been seen.
            if (r == null || r == Resolution.UNRESOLVED || r == Resolution.ESCAPED) return null;
            anyPardoned |= r == Resolution.PARDONED;
            allFined &= r == Resolution.FINED;
        }
        // Pardon is checked first, so [FINED, PARDONED] gives PARDON. A set mixing FINED with some
        // other resolved value returns null.
        if (anyPardoned) return ReleaseReason.PARDON;
        return allFined ? ReleaseReason.BAILED : null;
    }
}
