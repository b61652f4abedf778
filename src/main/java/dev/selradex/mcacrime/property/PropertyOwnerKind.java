/*
 * Who property belongs to: one person (a player or a villager) or a village community.
 */
package dev.selradex.mcacrime.property;

/** The kind of owner of a piece of property. */
public enum PropertyOwnerKind {
    PLAYER,
    VILLAGER,
    /** Communal property of a village. */
    VILLAGE
}
