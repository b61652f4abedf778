/*
 * Saturating arithmetic for tick times and amounts that may already sit near the ends of long.
 */
package dev.selradex.mcacrime.util;

/**
 * Long arithmetic that clamps instead of overflowing.
 */
public final class SafeMath {

    private SafeMath() {
    }

    /** {@code a + b}, clamped to {@link Long#MIN_VALUE}..{@link Long#MAX_VALUE}. */
    public static long addSat(long a, long b) {
        long sum = a + b;
        if (((a ^ sum) & (b ^ sum)) < 0) return a < 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
        return sum;
    }
}
