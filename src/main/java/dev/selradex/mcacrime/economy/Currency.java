/*
 * Defines the server-side money backend that the crime economy debits and credits, tagging each
 * movement with a TransactionReason. Implementations supply the balance, debit, credit, formatting
 * and item-stack methods. The default methods build guarded operations on these: tryCharge checks
 * the balance before debiting, tryCredit turns credit exceptions into a boolean, and creditBounded
 * maps that boolean to 0 or -1.
 */
package dev.selradex.mcacrime.economy;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * The seam between the crime economy and wherever the world keeps its money.
 *
 * <p><b>Contract</b>, binding on every implementation:
 * <ul>
 *   <li>{@link #debit} and {@link #credit} are inverse operations.</li>
 *   <li>{@link #debit} never takes more than is held, and returns what was actually taken.</li>
 *   <li>{@link #balance} is read off the server, never accepted from a client packet.</li>
 * </ul>
 */
public interface Currency {
    ResourceLocation id();

    long balance(ServerPlayer player);

    /** Take up to {@code amount}; returns the amount actually taken. */
    long debit(ServerPlayer player, long amount, TransactionReason reason);

    /** Give {@code amount} to the player. */
    void credit(ServerPlayer player, long amount, TransactionReason reason);

    Component format(long amount);

    /** Physical form of {@code amount} for payouts. */
    List<ItemStack> toStacks(long amount);

    default boolean hasItemForm() {
        return true;
    }

    /** Number of stacks of 64 needed to hold {@code amount}. */
    default long stacksNeeded(long amount) {
        // Always uses a fixed stack size of 64 rather than asking any item for its own.
        return ItemCurrencyMath.stacksNeeded(amount, 64);
    }

    /** {@link #tryCharge(ServerPlayer, long, TransactionReason)} with {@link TransactionReason#OTHER}. */
    default boolean tryCharge(ServerPlayer player, long amount) {
        return tryCharge(player, amount, TransactionReason.OTHER);
    }

    /**
     * Credits {@code amount}; returns {@code false} when the credit failed with an exception.
     * Non-positive amounts succeed without crediting anything.
     */
    default boolean tryCredit(ServerPlayer player, long amount, TransactionReason reason) {
        // Zero or negative amounts count as success without a call, so callers need no separate
        // guard.
        if (amount <= 0L) {
            return true;
        }
        try {
            credit(player, amount, reason);
            return true;
        } catch (RuntimeException e) {
            // Any unchecked exception from credit is reported as false instead of propagating.
            return false;
        }
    }

    /** Returns {@code 0} when the credit succeeded and {@code -1} when it failed. */
    default long creditBounded(ServerPlayer player, long amount, TransactionReason reason) {
        // A credit that throws yields -1, and amount 0 yields 0 without credit being called.
        return tryCredit(player, amount, reason) ? 0L : -1L;
    }

    /** The item that represents this currency, when the backend has one. */
    default Optional<ResourceLocation> itemForm() {
        return Optional.empty();
    }

    /**
     * Charge only when the balance covers {@code amount}. Returns {@code true} when the full
     * {@code amount} was debited.
     */
    default boolean tryCharge(ServerPlayer player, long amount,
                              TransactionReason reason) {
        // As in tryCredit, non-positive amounts succeed without touching the balance.
        if (amount <= 0L) {
            return true;
        }
        // Checking the balance first stops a partial take: with balance 30 and amount 50 it
        // returns false and debit is never called.
        if (balance(player) < amount) {
            return false;
        }
        // A debit that returns less than requested, such as 40 of 50, reports failure.
        return debit(player, amount, reason) >= amount;
    }
}
