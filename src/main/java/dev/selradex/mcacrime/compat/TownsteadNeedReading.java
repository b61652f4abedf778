package dev.selradex.mcacrime.compat;

import java.util.Locale;

/**
 * One of Townstead's needs, as read: its value, range, neutral point, band
 * label and whether Townstead judges it a crisis.
 */
public record TownsteadNeedReading(
        String id,
        int value,
        int min,
        int max,
        int neutral,
        String band,
        boolean crisis,
        boolean enabled
) {
    /** Need ids. */
    public static final String HUNGER = "townstead:hunger";
    public static final String THIRST = "townstead:thirst";
    public static final String ENERGY = "townstead:energy";
    public static final String TEMPERATURE = "townstead:temperature";

    public TownsteadNeedReading {
        id = id == null ? "" : id;
        // Bands are lower-cased with Locale.ROOT, so callers can compare against lower-case
        // labels.
        band = band == null ? "" : band.toLowerCase(Locale.ROOT);
    }

    /** Whether the need applies to this villager at all. */
    public boolean applicable() {
        // max > min also guards the division below: a degenerate range would
        // otherwise read as perfectly fed.
        return enabled && max > min;
    }

    /**
     * Position within the range, 0 empty to 1 full; 1 when the need does not
     * apply.
     *
     * <p>{@link #critical()} uses Townstead's own crisis flag rather than a
     * fixed threshold on this value.
     */
    public double fraction() {
        if (!applicable()) {
            return 1.0;
        }
        // Value 5 in [0..20] gives 0.25; values outside the range clamp to 0 or 1.
        return Math.max(0, Math.min(1, (double) (value - min) / (max - min)));
    }

    /** Whether Townstead itself judges this need to be in crisis. */
    public boolean critical() {
        return applicable() && crisis;
    }

    /** Whether the need has fallen to or past a fraction of its range. */
    public boolean below(double threshold) {
        // A need that does not apply is never below, even at threshold 1.0.
        return applicable() && fraction() <= threshold;
    }

    /** Whether the value is below neutral (cold, for temperature). */
    public boolean coldSide() {
        // Neutral is compared with the raw value, not the fraction.
        return applicable() && value < neutral;
    }

    /** Whether the value is above neutral. */
    public boolean hotSide() {
        return applicable() && value > neutral;
    }

    public String describe() {
        // Only the "townstead:" namespace is stripped; other ids are shown whole.
        String shortId = id.startsWith("townstead:") ? id.substring("townstead:".length()) : id;
        if (!enabled) {
            return shortId + " off";
        }
        return shortId + " " + value + " [" + min + ".." + max + ", fine at " + neutral + "]"
                + (band.isEmpty() ? "" : " " + band)
                + (crisis ? " CRISIS" : "");
    }
}
