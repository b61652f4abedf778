package dev.selradex.mcacrime.enforcement;

import javax.annotation.Nullable;

/**
 * Persisted phase of an arrest. After a server crash or reload the stored phase is handed to
 * {@link ArrestReconcile}, which decides whether to resume, complete or drop it.
 */
public enum ArrestPhase {
    /** No live arrest. */
    NONE,
    /** Guards have confronted the player. */
    CONFRONTED,
    /** The player surrendered. */
    SURRENDERED,
    /** The player is restrained. */
    RESTRAINED,
    /** The player is being escorted to jail. */
    ESCORTING,
    /** The player is in custody. */
    JAILED,
    /** The player is in safe-return recovery. */
    RECOVERY;

    /** Parses a stored phase name; missing or unknown names map to {@link #NONE}. */
    public static ArrestPhase parse(@Nullable final String raw) {
        // valueOf needs the exact, case-sensitive constant name, so renaming a constant makes
        // older saves load as NONE, and ArrestReconcile then clears them.
        if (raw == null || raw.isEmpty()) return NONE;
        try {
            return ArrestPhase.valueOf(raw);
        } catch (IllegalArgumentException ignored) {
            return NONE;
        }
    }
}
