/*
 * Operations on a local purse: debit returns the amount actually taken, and credit reports success
 * as a boolean.
 */
package dev.selradex.mcacrime.economy.account;

import dev.selradex.mcacrime.economy.TransactionReason;

/** Access to a local purse. */
public interface PurseAccess {
    long available();
    long debit(long requested, TransactionReason reason);
    boolean credit(long amount, TransactionReason reason);
}
