/*
 * How a bounty ended.
 */
package dev.selradex.mcacrime.bounty;

/** The way a bounty was resolved. */
public enum BountyResolutionType {
    /** The target was brought in alive. */
    CAPTURED,
    /** The target was killed. */
    KILLED
}
