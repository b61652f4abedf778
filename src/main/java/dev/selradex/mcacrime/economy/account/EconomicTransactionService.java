/*
 * Moves money between purses as one transaction. The whole amount is taken from the payer's purse
 * (or, when partial is allowed, whatever it holds); a take short of the amount is refunded and
 * fails, and so does a credit the receiving purse refuses. A null receiving purse takes the money
 * out of circulation (a fine paid to the crown). Every delivered transfer is written to the crime
 * log with its id, reason, currency and payer.
 */
package dev.selradex.mcacrime.economy.account;

import dev.selradex.mcacrime.economy.TransactionReason;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.util.CrimeDebug;

import java.util.UUID;

import javax.annotation.Nullable;

/** Money transfers between purses. */
public final class EconomicTransactionService {

    /** What a transfer did: whether it went through and how much moved. */
    public record Result(boolean delivered, long moved) {
    }

    private EconomicTransactionService() {
    }

    public static Result transfer(CrimeWorldData data, UUID transactionId, TransactionReason reason, String currencyId,
            PurseAccess from, long amount, boolean partial, UUID payer, @Nullable PurseAccess to, long now) {
        if (amount <= 0L) {
            return new Result(true, 0L);
        }
        if (!partial && from.available() < amount) {
            return new Result(false, 0L);
        }
        long taken = from.debit(amount, reason);
        if (taken <= 0L || taken < amount && !partial) {
            if (taken > 0L) from.credit(taken, reason);
            return new Result(false, 0L);
        }
        if (to != null && !to.credit(taken, reason)) {
            from.credit(taken, reason);
            return new Result(false, 0L);
        }
        CrimeDebug.crime("transfer {} ({}) of {} {} from {} at {}", transactionId, reason, taken, currencyId, payer, now);
        return new Result(true, taken);
    }
}
