/*
 * Short human-readable durations for tick counts shown in decree texts and screens
 * (20 ticks a second): "45s", "3m 20s", "2h 5m".
 */
package dev.selradex.mcacrime.util;

/**
 * Formats a tick count as a compact duration.
 */
public final class TickFormat {

    private TickFormat() {
    }

    /** The two largest units of the duration, e.g. {@code 1h 30m}; callers pass ticks >= 0. */
    public static String compact(long ticks) {
        long seconds = ticks / 20L;
        long hours = seconds / 3600L;
        long minutes = seconds / 60L % 60L;
        long secs = seconds % 60L;
        if (hours > 0) return minutes > 0 ? hours + "h " + minutes + "m" : hours + "h";
        if (minutes > 0) return secs > 0 ? minutes + "m " + secs + "s" : minutes + "m";
        return secs + "s";
    }
}
