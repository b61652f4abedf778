package dev.selradex.mcacrime.action;

import dev.selradex.mcacrime.economy.TransactionReason;

/**
 * An actor with a currency balance. Both methods return the amount actually debited or credited, which
 * may be less than requested.
 */
public interface EconomicCrimeActor extends CrimeActor {
    /** What this actor could currently be made to pay. */
    long currencyBalance();

    /** Removes up to {@code amount} and reports what was removed. */
    long debitCurrency(long amount, TransactionReason reason);

    /** Adds up to {@code amount} and reports what was added. */
    long creditCurrency(long amount, TransactionReason reason);
}
