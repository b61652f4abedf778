package dev.selradex.mcacrime.compat;

import javax.annotation.Nullable;

/**
 * Resident wellbeing and its deliberately small effect on perceived threat.
 *
 * <p>The adjustment is a few percent on threat, clamped, and absent entirely when no data is
 * available.
 */
public final class TownsteadNeeds {

    /** Wellbeing at which no adjustment is made. */
    private static final double NEUTRAL_WELLBEING = 0.5;

    /** The largest adjustment, either way. */
    public static final double MAX_THREAT_ADJUSTMENT = 0.10;

    private TownsteadNeeds() {
    }

    /**
     * Hunger normalised to {@code [0, 1]}, using the scaled need where available and the legacy
     * value (out of 100) otherwise.
     */
    public static double hunger(@Nullable TownsteadNeedsView view) {
        // Legacy hunger is out of 100, so 75 reads as 0.75. A null view passes 0 here, but scaled
        // returns 1 before that value is used.
        return scaled(view, "townstead:hunger", view == null ? 0 : view.hunger(), 100);
    }

    /**
     * Thirst normalised to {@code [0, 1]}.
     *
     * <p>A tracked resident on the legacy scale whose thirst is not simulated reads as fully
     * satisfied rather than thirsty.
     */
    public static double thirst(@Nullable TownsteadNeedsView view) {
        // This check comes before scaled(), so unsimulated thirst reads as 1 instead of 0 and does
        // not pull wellbeing down.
        if (view != null && view.tracked() && !view.scaled() && !view.thirstSimulated()) {
            return 1.0;
        }
        // Legacy thirst is out of 20, so 5 reads as 0.25.
        return scaled(view, "townstead:thirst", view == null ? 0 : view.thirst(), 20);
    }

    /**
     * Rest normalised to {@code [0, 1]}, where 1 is well rested.
     *
     * <p>On the legacy scale the value tracked is fatigue (out of 20), so it is inverted here.
     */
    public static double rest(@Nullable TownsteadNeedsView view) {
        if (view != null && view.tracked()) {
            if (view.scaled()) {
                return view.level("townstead:energy").map(TownsteadNeedReading::fraction).orElse(1.0);
            }
            // Clamping before inverting keeps rest in [0, 1]. For example, fatigue 5 gives 0.25,
            // so rest is 0.75.
            double fatigue = clamp(view.fatigue() / 20.0);
            return 1.0 - fatigue;
        }
        return 1.0;
    }

    /**
     * The scaled need fraction where available; otherwise the legacy value divided by its
     * maximum. Untracked or missing views read as 1.
     */
    private static double scaled(@Nullable TownsteadNeedsView view, String needId,
                                 int legacyValue, int legacyMax) {
        if (view != null && view.tracked()) {
            if (view.scaled()) {
                return view.level(needId).map(TownsteadNeedReading::fraction).orElse(1.0);
            }
            // A non-positive maximum reads as satisfied rather than dividing by zero.
            return legacyMax <= 0 ? 1.0 : clamp((double) legacyValue / (double) legacyMax);
        }
        return 1.0;
    }

    /**
     * Overall wellbeing in {@code [0, 1]}: the average of the needs that apply. Absent data, or
     * no applicable need, reads as neutral.
     */
    public static double wellbeing(@Nullable TownsteadNeedsView view) {
        if (view == null || !view.tracked()) {
            return NEUTRAL_WELLBEING;
        }
        double sum = 0.0;
        int n = 0;
        if (view.hungerApplicable()) {
            sum += hunger(view);
            n++;
        }
        if (view.thirstApplicable()) {
            sum += thirst(view);
            n++;
        }
        if (view.energyApplicable()) {
            sum += rest(view);
            n++;
        }
        // No applicable need would otherwise divide by zero.
        if (n == 0) {
            return NEUTRAL_WELLBEING;
        }
        return clamp(sum / n);
    }

    /**
     * The threat adjustment this resident imposes, in {@code [-MAX, +MAX]}.
     *
     * <p>Zero when there is no tracked data or no applicable need; neutral wellbeing also gives
     * zero.
     */
    public static double threatAdjustment(@Nullable TownsteadNeedsView view) {
        // This returns exactly 0 without asking wellbeing(), which would give neutral in the same
        // cases.
        if (view == null || !view.tracked()
                || !(view.hungerApplicable() || view.thirstApplicable() || view.energyApplicable())) {
            return 0.0;
        }
        // Centred maps wellbeing [0, 1] onto [-1, 1]. Wellbeing 0.75 gives 0.5, and so an
        // adjustment of +0.05. Wellbeing 0 gives -0.10.
        double centred = (wellbeing(view) - NEUTRAL_WELLBEING) / NEUTRAL_WELLBEING;
        return Math.max(-MAX_THREAT_ADJUSTMENT, Math.min(MAX_THREAT_ADJUSTMENT,
                centred * MAX_THREAT_ADJUSTMENT));
    }

    /**
     * {@code factor} shifted by this resident's adjustment, kept in {@code [0, 1]}.
     *
     * <p>Returned unchanged when {@code applicable} is false or the factor is not finite.
     */
    public static double adjustFactor(double factor, @Nullable TownsteadNeedsView view, boolean applicable) {
        // NaN and infinities come back as they were; the clamp is never applied to them.
        if (!applicable || !Double.isFinite(factor)) {
            return factor;
        }
        // Factor 0.40 with +0.05 gives 0.45. Factor 0.98 with +0.05 is clamped to 1.0.
        return clamp(factor + threatAdjustment(view));
    }

    private static double clamp(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }
}
