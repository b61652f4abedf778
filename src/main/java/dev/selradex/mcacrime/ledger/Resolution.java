/*
 * How a case in the ledger stands: open (UNRESOLVED), escaped, or one of the final outcomes.
 * CaseTransitions holds the moves allowed between them.
 */
package dev.selradex.mcacrime.ledger;

/** The resolution of one case. */
public enum Resolution {
    UNRESOLVED,
    ESCAPED,
    SERVED,
    FINED,
    PARDONED,
    EXPIRED,
    DECEASED
}
