package dev.selradex.mcacrime.lockpick;

/** How a lockpick session ended. */
public enum LockpickOutcome {
    SUCCESS,
    FAILED,
    CANCELLED
}
