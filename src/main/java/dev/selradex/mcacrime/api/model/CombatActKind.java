package dev.selradex.mcacrime.api.model;

/**
 * The kind of a hostile combat act.
 */
public enum CombatActKind {
    DAMAGE,
    /**
     * This is kept distinct from DAMAGE so an exemption's kinds can cover one without the other.
     */
    LETHAL,
    /**
     * A hostile act that deals no direct damage from the actor.
     */
    NON_DAMAGE
}
