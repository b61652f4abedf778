/*
 * What an actor must bring to an action before it is offered.
 */
package dev.selradex.mcacrime.action;

/** A precondition an action declares. */
public enum ActionRequirement {
    /** Standing in the guard service or another lawful office. */
    AUTHORITY
}
