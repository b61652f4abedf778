package dev.selradex.mcacrime.jail;

/**
 * Every way a player leaves captivity, so callers name the reason rather than passing a string
 * of intent.
 */
public enum ReleaseReason {
    /** Naturally completed the sentence. */
    SENTENCE_SERVED,
    /** The captivity hard cap was reached. */
    CAPTIVITY_CAP,
    /** Released by an administrator. */
    ADMIN,
    /** Released by a pardon. */
    PARDON,
    /** Released after paying a fine - the sentence is settled, not served. */
    BAILED,
    /** The configured jail dimension or anchor was no longer valid. */
    INVALID_JAIL,
    /** The player was executed. */
    EXECUTED,
    /** The prisoner's cell was reclaimed. */
    CELL_RECLAIMED
}
