/*
 * How long an action runs once started.
 */
package dev.selradex.mcacrime.action;

/** The running time of an action. */
public enum ActionDuration {
    /** Done in start; its session needs no ticks. */
    INSTANT
}
