/*
 * Labels each money movement with what caused it; OTHER is the default tryCharge uses.
 */
package dev.selradex.mcacrime.economy;

/** Why a movement exists. */
public enum TransactionReason {
    FINE,
    BAIL,
    RANSOM,
    MUG,
    THEFT,
    FENCE_TRADE,
    BOUNTY,
    RECOVERY,
    RESTITUTION,
    COMMAND,
    GUARD_REWARD,
    VILLAGE_RANSOM,
    OTHER
}
