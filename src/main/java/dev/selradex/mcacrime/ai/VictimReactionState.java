/*
 * How a victim reacts on discovering a crime against them.
 */
package dev.selradex.mcacrime.ai;

/** A victim's reaction. */
public enum VictimReactionState {
    /** The victim picked out the offender and feels threatened by them. */
    THREATENED,
    /** The victim did not see who did it and looks for help. */
    SEEKING_HELP
}
