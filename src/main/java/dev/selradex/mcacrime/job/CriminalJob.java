/*
 * Defines the criminal jobs and converts them to and from lowercase string ids, with NONE as the
 * fallback.
 */
package dev.selradex.mcacrime.job;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public enum CriminalJob {
    NONE,
    THIEF,
    FENCE;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Trims the id and ignores case; a null, blank or unknown id gives NONE rather than throwing.
     */
    public static CriminalJob parse(@Nullable String id) {
        if (id == null || id.isBlank()) return NONE;
        try { return CriminalJob.valueOf(id.trim().toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException ex) { return NONE; }
    }
}
