/*
 * What a victim remembers of one crime against them: who did it, when, how grave it was, how
 * often it happened and whether it was apologised for. Fear and anger start at the given levels
 * and halve every half-life (one day for fear, two for anger), stretched by fearKeepScale, so a
 * larger scale keeps the feeling longer.
 */
package dev.selradex.mcacrime.memory;

import java.util.UUID;

import javax.annotation.Nullable;

/** A victim's decaying memory of a crime. */
public record VictimCrimeMemory(@Nullable UUID perpetrator, long at, double severity, double fear, double anger,
        int repeatCount, boolean apologized) {

    /** Ticks for fear to halve at scale 1. */
    public static final double FEAR_HALF_LIFE = 24000.0;
    /** Ticks for anger to halve at scale 1. */
    public static final double ANGER_HALF_LIFE = 48000.0;

    public double fearAt(long now, double fearKeepScale) {
        return decayed(fear, now - at, FEAR_HALF_LIFE * fearKeepScale);
    }

    public double angerAt(long now, double fearKeepScale) {
        return decayed(anger, now - at, ANGER_HALF_LIFE * fearKeepScale);
    }

    /**
     * Ticks from {@code now} until fear is below {@code fearFloor} and anger below
     * {@code angerFloor}; 0 when both already are, {@link Long#MAX_VALUE} when one never gets there.
     */
    public long ticksUntilCalm(long now, double fearKeepScale, double fearFloor, double angerFloor) {
        long fearCalm = calmAfter(fear, fearFloor, FEAR_HALF_LIFE * fearKeepScale);
        long angerCalm = calmAfter(anger, angerFloor, ANGER_HALF_LIFE * fearKeepScale);
        if (fearCalm == Long.MAX_VALUE || angerCalm == Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }
        return Math.max(0L, Math.max(fearCalm, angerCalm) - Math.max(0L, now - at));
    }

    private static double decayed(double start, long elapsed, double halfLife) {
        if (elapsed <= 0L) return start;
        if (halfLife <= 0.0) return 0.0;
        return start * Math.pow(0.5, elapsed / halfLife);
    }

    /** Ticks after the crime at which a feeling of {@code start} first falls below {@code floor}. */
    private static long calmAfter(double start, double floor, double halfLife) {
        if (start < floor) return 0L;
        if (floor <= 0.0) return Long.MAX_VALUE;
        if (halfLife <= 0.0) return 1L;
        return (long) Math.floor(halfLife * Math.log(start / floor) / Math.log(2.0)) + 1L;
    }
}
