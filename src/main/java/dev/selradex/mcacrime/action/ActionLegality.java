/*
 * The legality class of an action. The client reads it to word its confirmation screen, so this
 * enum carries no server-only dependency.
 */
package dev.selradex.mcacrime.action;

/** Whether performing an action is lawful. */
public enum ActionLegality {
    LAWFUL,
    UNLAWFUL
}
