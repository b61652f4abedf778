/*
 * Tracks a guard-task payout as an immutable record: the total owed and how much has gone out,
 * plus kind, note, time and currency, saved to and loaded from NBT. The constructor clamps the
 * amounts so paid stays between zero and amount. delivered returns a new copy with more paid.
 */
package dev.selradex.mcacrime.guard;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/**
 * What a guard task owes an officer, and how much of it has been paid.
 */
public record GuardReward(
        UUID taskId,
        UUID officer,
        long amount,     // total owed
        long paid,       // already delivered; never more than amount
        String kind,
        String note,
        long at,
        String currency) {
    /** A reward with no currency. */
    public GuardReward(UUID taskId, UUID officer, long amount, long paid, String kind, String note, long at) {
        this(taskId, officer, amount, paid, kind, note, at, "");
    }

    public GuardReward {
        amount = Math.max(0L, amount);
        // Example: amount 100 with paid 150 stores paid 100, and amount -5 becomes 0 and forces
        // paid to 0.
        paid = Math.max(0L, Math.min(amount, paid));
        kind = kind == null ? "" : kind;
        note = note == null ? "" : note;
        currency = currency == null ? "" : currency;
    }

    public long owed() {
        // This is never negative, because the constructor keeps paid at or below amount.
        return amount - paid;
    }

    public boolean settled() {
        return owed() <= 0L;
    }

    public GuardReward delivered(long more) {
        // Negative deliveries count as zero, and the constructor clamps overpayment: paid 80 of
        // 100 plus 30 ends at 100.
        return new GuardReward(taskId, officer, amount, paid + Math.max(0L, more), kind, note, at, currency);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("task", taskId);
        tag.putUUID("officer", officer);
        tag.putLong("amount", amount);
        tag.putLong("paid", paid);
        tag.putString("kind", kind);
        tag.putString("note", note);
        tag.putLong("at", at);
        // An empty currency is not written, and a missing key loads back as an empty string.
        if (!currency.isEmpty()) {
            tag.putString("currency", currency);
        }
        return tag;
    }

    @Nullable
    public static GuardReward load(@Nullable CompoundTag tag) {
        // A tag without both the task and officer UUIDs yields null.
        if (tag == null || !tag.hasUUID("task") || !tag.hasUUID("officer")) {
            return null;
        }
        return new GuardReward(
                tag.getUUID("task"), tag.getUUID("officer"),
                tag.getLong("amount"), tag.getLong("paid"),
                tag.getString("kind"), tag.getString("note"), tag.getLong("at"),
                tag.getString("currency"));
    }
}
