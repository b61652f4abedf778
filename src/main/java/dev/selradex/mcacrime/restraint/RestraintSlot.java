/*
 * The body slots a restraint can occupy: arms, legs and head.
 */
package dev.selradex.mcacrime.restraint;

/** Where on the body a restraint sits. */
public enum RestraintSlot {
    ARMS,
    LEGS,
    HEAD
}
