/*
 * The coarse restraint kinds of the older restraint model: none, rope, cuffs and locked cuffs.
 */
package dev.selradex.mcacrime.captivity;

/** Coarse legacy restraint kind. */
public enum RestraintType {
    NONE,
    ROPE,
    CUFFS,
    LOCKED_CUFFS
}
