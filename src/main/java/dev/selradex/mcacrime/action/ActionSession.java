/*
 * The run of one started action, handed to a handler's tick and cancel. Every action is instant,
 * so no run is ever kept and the session holds nothing.
 */
package dev.selradex.mcacrime.action;

/** Per-run state of a started action. */
public final class ActionSession {

    private ActionSession() {
    }
}
