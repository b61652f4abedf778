package dev.selradex.mcacrime.ai.thief;

/**
 * Behavioral states for the AI thief. Transitions live in
 * {@link ThiefStateMachine} as pure functions (no MC types).
 */
public enum ThiefState {
    /** Has not picked a target yet. */
    IDLE,
    /** Seeking a valid, unguarded target. */
    SCOUTING,
    /** Closing distance to the chosen victim. */
    APPROACHING,
    /** Near the victim, waiting for the threat timer. */
    THREATENING,
    /** Committing the theft. */
    MUGGING,
    /** Moving away after resolution or abort. */
    FLEEING,
    /** Waiting before scouting again. */
    COOLDOWN,
    /** Stopped by a guard. */
    ARRESTED,
    /** Terminal. */
    DEAD
}
