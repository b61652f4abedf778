/*
 * Why a timed session (a frisk) ended before it finished.
 */
package dev.selradex.mcacrime.restraint;

/** Why a session was cancelled. */
public enum SessionCancelCause {
    MENU_CLOSED
}
