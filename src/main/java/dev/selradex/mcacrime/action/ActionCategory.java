/*
 * Groups crime actions in the action menu.
 */
package dev.selradex.mcacrime.action;

/** The menu group an action belongs to. */
public enum ActionCategory {
    /** Service actions outside the criminal groups, such as the guard service. */
    SPECIAL
}
