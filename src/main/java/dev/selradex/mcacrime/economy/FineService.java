/*
 * Fine payment results. A payment says whether it was paid, under which transaction, which cases it
 * settled, the amount, the heat before and after, and the message key the player was told.
 */
package dev.selradex.mcacrime.economy;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

/** Fines. */
public final class FineService {

    /** The result of paying a fine. */
    public record Payment(boolean paid, @Nullable UUID transactionId, List<UUID> settledCases, long amount,
            long heatBefore, long heatAfter, String messageKey) {
    }

    private FineService() {
    }
}
