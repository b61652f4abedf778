/*
 * Where a witness statement stands on its way to the guards.
 */
package dev.selradex.mcacrime.memory;

/** The reporting state of an observation. */
public enum ReportState {
    /** Not told to anyone yet. */
    PENDING,
    /** Filed with a guard. */
    REPORTED,
    /** The witness will not tell (for example because they were threatened). */
    SUPPRESSED
}
