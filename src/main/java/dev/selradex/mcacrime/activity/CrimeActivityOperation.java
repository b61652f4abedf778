/*
 * Plain constants with no fields or behaviour; each value is identified only by its name.
 */
package dev.selradex.mcacrime.activity;

public enum CrimeActivityOperation {
    WORK_START,
    REST_TRAVEL,
    REACTION_LOCK,
    DISPLAY_TOOL,
    SOCIAL_WANDER,
    VOLUNTARY_MOVEMENT,
    ITEM_ACTION
}
