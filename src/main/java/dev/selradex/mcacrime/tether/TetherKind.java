/*
 * The kinds of tether: a villager kidnapper escorting a captive, a person leading someone on a
 * lead, and a lead tied to a chain knot.
 */
package dev.selradex.mcacrime.tether;

/** What a tether is. */
public enum TetherKind {
    /** A captor walking its captive. */
    ESCORT,
    /** A person leading a subject. */
    LEAD,
    /** A subject tied to a chain knot. */
    ANCHOR
}
