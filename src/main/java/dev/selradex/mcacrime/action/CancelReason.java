package dev.selradex.mcacrime.action;

/** Why an action session was cancelled. */
public enum CancelReason {
    /**
     * One of these is passed to CrimeActionHandler.cancel so the handler can release its session
     * state.
     */
    ACTOR_GONE,
    TARGET_GONE,
    MOVED,
    OUT_OF_RANGE,
    LOST_SIGHT,
    DAMAGED,
    DEATH,
    DIMENSION_CHANGED,
    CONFLICT,
    WEAPON_LOST,
    REFUSED
}
