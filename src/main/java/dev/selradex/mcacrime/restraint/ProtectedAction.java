/*
 * Enumerates actions grouped as protected, as constants with no data or behaviour.
 */
package dev.selradex.mcacrime.restraint;

public enum ProtectedAction {
    STRUGGLE,
    SELF_ESCAPE,
    STATUS_SCREEN,
    CHAT,
    EXTERNAL_CARE
}
