package dev.selradex.mcacrime.captivity;

/**
 * Outcome of a capture commit. Only {@link #CAPTURED} means the capture was applied;
 * every other value names the reason it was refused.
 */
public enum CaptureCommitResult {
    CAPTURED,
    ALREADY_HELD,
    QUOTA_FULL,
    TARGET_INVALID,
    RESTRAINT_MISSING,
    SESSION_LOST,
    GATED;

    /** {@code true} only when the commit applied and the post-commit side-effects should run. */
    public boolean ok() {
        // This is an identity check, so any refusal value added later can never make ok() return
        // true.
        return this == CAPTURED;
    }
}
