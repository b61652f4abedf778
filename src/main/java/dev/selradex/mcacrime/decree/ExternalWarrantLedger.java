/*
 * Keeps, per consumer string, an ordered table of sequenced receipts, that consumer's
 * acknowledgement watermark and gap watermark, plus a bounded map of operation results and a set
 * of sentences owed a release. A consumer polls with read after the last sequence it saw, then
 * calls acknowledge, which discards its receipts up to that point. append evicts whenever the
 * table passes its bound. Every mutator first asks the writable supplier and does nothing while it
 * says no, and it runs the dirty callback only after a real change. save and load round-trip all
 * of this through one CompoundTag, and every public method synchronizes on the ledger.
 */
package dev.selradex.mcacrime.decree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * The ledger of resolution receipts for warrants backed by external authorities.
 *
 * <p>Every receipt carries a monotonic sequence, so an authority can ask "what
 * happened to my warrants since sequence N". The table is bounded
 * ({@link #MAX_RECEIPTS}); when space runs out the oldest receipts drop and a
 * {@linkplain #gap(String) gap watermark} records the loss, so the authority
 * learns it missed history.
 *
 * <p>Also retains the result of every operation key applied (so a retry cannot
 * double-act) and the sentences whose release is owed but could not be delivered
 * because the player was offline.
 */
public final class ExternalWarrantLedger {

    /** The bounded size of the receipt table. */
    public static final int MAX_RECEIPTS = 4096;
    /**
     * Caps the operation map on its own; recordOperation evicts the earliest-inserted entry once
     * the map grows past this count.
     */
    public static final int MAX_OPERATIONS = 4096;

    /** One resolution receipt. {@code kind} is ISSUED / SERVED / EXPIRED /
     *  WITHDRAWN / RELEASED / VOIDED / SETTLED / CUSTODY_STARTED /
     *  CUSTODY_INTERRUPTED, or another change name — the interruption receipt
     *  carries the {@link dev.selradex.mcacrime.jail.ReleaseReason} name as its detail. */
    public record Receipt(long sequence, String consumer, String kind, UUID warrant,
                          UUID operation, @Nullable UUID decree, UUID subject,
                          String community, long gameTime, String detail) {
        /**
         * Writes short fixed keys. A null decree is simply left out, so load can tell "no decree"
         * apart from a stored value.
         */
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putLong("seq", sequence);
            tag.putString("consumer", consumer);
            tag.putString("kind", kind);
            tag.putUUID("warrant", warrant);
            tag.putUUID("operation", operation);
            if (decree != null) tag.putUUID("decree", decree);
            tag.putUUID("subject", subject);
            tag.putString("community", community);
            tag.putLong("time", gameTime);
            tag.putString("detail", detail);
            return tag;
        }

        /**
         * Returns null when warrant, operation or subject is missing, and the caller then skips
         * that entry. Other absent fields fall back to the tag's defaults, such as an empty string
         * or zero.
         */
        @Nullable
        static Receipt load(CompoundTag tag) {
            if (!tag.hasUUID("warrant") || !tag.hasUUID("operation") || !tag.hasUUID("subject")) {
                return null;
            }
            return new Receipt(tag.getLong("seq"), tag.getString("consumer"), tag.getString("kind"),
                    tag.getUUID("warrant"), tag.getUUID("operation"),
                    tag.hasUUID("decree") ? tag.getUUID("decree") : null,
                    tag.getUUID("subject"), tag.getString("community"),
                    tag.getLong("time"), tag.getString("detail"));
        }

        /** @return the decree this receipt concerns, or null when it names none */
        @Nullable
        public UUID decree() {
            return decree;
        }
    }

    /**
     * Run after each real change so the owner can mark its saved data for writing. It is never
     * null after construction.
     */
    private final Runnable dirty;
    /**
     * Asked at the start of every mutator. While it returns false, the ledger behaves as read-only
     * and records nothing.
     */
    private final BooleanSupplier writable;

    /**
     * The next sequence to hand out. It starts at 1, so 0 can mean "nothing yet" for the
     * watermarks and for lastSequence.
     */
    private long nextSequence = 1L;
    /**
     * Stays in ascending sequence order because append only adds at the end with a growing
     * sequence and load keeps the saved order. read and the eviction scan rely on index order
     * meaning age.
     */
    private final List<Receipt> receipts = new ArrayList<>();
    /**
     * Maps a consumer to the highest sequence it has acknowledged. An absent consumer counts as 0.
     */
    private final Map<String, Long> acknowledged = new LinkedHashMap<>();
    /** Per consumer, the highest sequence ever dropped for lack of room. */
    private final Map<String, Long> gaps = new LinkedHashMap<>();
    /** operation UUID -> the result record returned when it was first applied. */
    private final Map<UUID, String> operations = new LinkedHashMap<>();
    /** Sentence IDs whose owed release has not been delivered (player was offline). */
    private final Set<UUID> pendingReleases = new LinkedHashSet<>();

    /**
     * Without a supplier, the ledger is always writable.
     */
    public ExternalWarrantLedger(Runnable dirty) {
        this(dirty, () -> true);
    }

    public ExternalWarrantLedger(Runnable dirty, BooleanSupplier writable) {
        // A null callback becomes a no-op and a null supplier means always writable, so the rest
        // of the class never checks for null.
        this.dirty = dirty == null ? () -> { } : dirty;
        this.writable = writable == null ? () -> true : writable;
    }

    /** Records a receipt and hands it back. Beyond the bound, drops an
     *  acknowledged receipt, or else the oldest one while recording a gap for its
     *  consumer. {@code null} while the ledger runs read-only — nothing was recorded. */
    @Nullable
    public synchronized Receipt append(String consumer, String kind, UUID warrant, UUID operation,
                                       @Nullable UUID decree, UUID subject, String community,
                                       long gameTime, String detail) {
        if (!writable.getAsBoolean()) return null;
        // The sequence is consumed here, so no two receipts ever share one. A null community or
        // detail is stored as an empty string, and a 200-character detail keeps only its first 128
        // characters.
        Receipt receipt = new Receipt(nextSequence++, consumer, kind, warrant, operation,
                decree, subject, community == null ? "" : community, gameTime,
                detail == null ? "" : detail.length() > 128 ? detail.substring(0, 128) : detail);
        receipts.add(receipt);
        // Example: with 4096 receipts held, adding one more makes 4097. The scan then removes the
        // first receipt whose sequence is at or below its consumer's acknowledged watermark. If
        // there is none, the one at index 0 goes.
        while (receipts.size() > MAX_RECEIPTS) {
            int drop = -1;
            for (int i = 0; i < receipts.size(); i++) {
                Receipt r = receipts.get(i);
                if (r.sequence() <= acknowledged.getOrDefault(r.consumer(), 0L)) {
                    drop = i;
                    break;
                }
            }
            if (drop < 0) {
                // Every remaining receipt is unacknowledged; drop the oldest anyway
                // and leave the loss visible rather than refusing the bound.
                Receipt oldest = receipts.get(0);
                // merge with max lets the gap watermark only move forward for that consumer.
                gaps.merge(oldest.consumer(), oldest.sequence(), Math::max);
                drop = 0;
            }
            receipts.remove(drop);
        }
        // Dirty runs once per append, even when eviction also happened.
        dirty.run();
        return receipt;
    }

    /** Receipts for one consumer after {@code after}. Oldest first, at most {@code limit}. */
    public synchronized List<Receipt> read(String consumer, long after, int limit) {
        // A limit at or below zero yields an empty list, and after = 0 returns everything still
        // held for the consumer.
        List<Receipt> out = new ArrayList<>();
        for (Receipt r : this.receipts) {
            if (out.size() >= limit) break;
            if (r.consumer().equals(consumer) && r.sequence() > after) out.add(r);
        }
        return out;
    }

    /** Advances one consumer's acknowledgement watermark and lets the table shed
     *  whatever that frees. The watermark only moves forward. {@code false} while
     *  read-only, or for a sequence that has not been issued yet. */
    public synchronized boolean acknowledge(String consumer, long through) {
        if (!writable.getAsBoolean()) return false;
        // Example: after ten receipts nextSequence is 11, so acknowledging 10 is accepted and
        // acknowledging 11 returns false.
        if (through >= nextSequence) return false; // cannot acknowledge the future
        long current = acknowledged.getOrDefault(consumer, 0L);
        // Returns true without touching state or the dirty flag, so repeated, stale or negative
        // acknowledgements change nothing.
        if (through <= current) return true; // idempotent: already acknowledged
        acknowledged.put(consumer, through);
        // Removes this consumer's acknowledged receipts at once rather than waiting for overflow,
        // which frees room for other consumers.
        receipts.removeIf(r -> r.consumer().equals(consumer) && r.sequence() <= through);
        dirty.run();
        return true;
    }

    public synchronized long acknowledgedThrough(String consumer) {
        return acknowledged.getOrDefault(consumer, 0L);
    }

    /** The highest sequence lost to overflow for this consumer. */
    public synchronized long gap(String consumer) {
        // 0 means nothing was lost. A consumer whose last seen sequence is below this value has
        // missed receipts.
        return gaps.getOrDefault(consumer, 0L);
    }

    public synchronized long lastSequence() {
        // The last issued sequence, or 0 before any receipt.
        return nextSequence - 1L;
    }

    /** The recorded result string for an operation, present once it was applied. */
    public synchronized Optional<String> operation(UUID operation) {
        return Optional.ofNullable(operations.get(operation));
    }

    /** Remembers an operation's result so a retry replays it. Bounded; the oldest
     *  is forgotten only when the retention count is exhausted. Skipped while
     *  read-only. */
    public synchronized void recordOperation(UUID operation, String result) {
        if (!writable.getAsBoolean()) return;
        // Putting an existing key again replaces its result but keeps its insertion position in
        // the LinkedHashMap, so its eviction age does not change.
        operations.put(operation, result);
        while (operations.size() > MAX_OPERATIONS) {
            // LinkedHashMap iterates in insertion order, so this removes the earliest-recorded
            // operation.
            operations.remove(operations.keySet().iterator().next());
        }
        dirty.run();
    }

    /** Records that a sentence's release is owed but could not be delivered (the
     *  player was offline). Held here until the player's next login, so a restart
     *  in between cannot cancel the release. */
    public synchronized void addPendingRelease(UUID sentence) {
        if (!writable.getAsBoolean()) return;
        // add returns false for a duplicate, so a repeat call does not mark the data dirty.
        if (pendingReleases.add(sentence)) dirty.run();
    }

    /** Takes (and clears) a pending release, returning whether one was owed. */
    public synchronized boolean takePendingRelease(UUID sentence) {
        // While read-only, the entry stays owed and false comes back, so no release is delivered
        // without also being cleared.
        if (!writable.getAsBoolean()) return false;
        boolean had = pendingReleases.remove(sentence);
        if (had) dirty.run();
        return had;
    }

    /** A snapshot of every sentence still owed a release. */
    public synchronized Set<UUID> pendingReleases() {
        // Set.copyOf gives an unmodifiable copy, so callers cannot change the ledger through it,
        // and later changes do not show in it.
        return Set.copyOf(pendingReleases);
    }

    public synchronized CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // nextSequence is saved on its own so sequences keep rising even after every receipt has
        // been acknowledged away.
        tag.putLong("next", nextSequence);
        ListTag list = new ListTag();
        receipts.forEach(r -> list.add(r.save()));
        tag.put("receipts", list);
        CompoundTag acks = new CompoundTag();
        // Consumer names are used directly as tag keys.
        acknowledged.forEach(acks::putLong);
        tag.put("acknowledged", acks);
        CompoundTag gapTag = new CompoundTag();
        gaps.forEach(gapTag::putLong);
        tag.put("gaps", gapTag);
        CompoundTag ops = new CompoundTag();
        // UUID keys are stored as strings, and load parses them back.
        operations.forEach((k, v) -> ops.putString(k.toString(), v));
        tag.put("operations", ops);
        ListTag releases = new ListTag();
        pendingReleases.forEach(id -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("id", id);
            releases.add(t);
        });
        tag.put("pendingReleases", releases);
        return tag;
    }

    public synchronized void load(@Nullable CompoundTag tag) {
        // Clears everything first so that loading twice never merges two states. A null or empty
        // tag leaves a fresh ledger that starts at sequence 1.
        receipts.clear();
        acknowledged.clear();
        gaps.clear();
        operations.clear();
        pendingReleases.clear();
        nextSequence = 1L;
        if (tag == null || tag.isEmpty()) return;
        // Math.max turns a missing or zero value into 1.
        nextSequence = Math.max(1L, tag.getLong("next"));
        ListTag list = tag.getList("receipts", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Receipt r = Receipt.load(list.getCompound(i));
            if (r != null) {
                receipts.add(r);
                // Example: a saved next of 5 next to a stored receipt 9 becomes 10, so a new
                // receipt never reuses a stored sequence.
                nextSequence = Math.max(nextSequence, r.sequence() + 1L);
            }
        }
        CompoundTag acks = tag.getCompound("acknowledged");
        for (String key : acks.getAllKeys()) acknowledged.put(key, acks.getLong(key));
        CompoundTag gapTag = tag.getCompound("gaps");
        for (String key : gapTag.getAllKeys()) gaps.put(key, gapTag.getLong(key));
        CompoundTag ops = tag.getCompound("operations");
        for (String key : ops.getAllKeys()) {
            try {
                operations.put(UUID.fromString(key), ops.getString(key));
            } catch (IllegalArgumentException ignored) {
                // A corrupt key loses one retained result, not the whole table.
            }
        }
        ListTag releases = tag.getList("pendingReleases", Tag.TAG_COMPOUND);
        for (int i = 0; i < releases.size(); i++) {
            // Entries without an id are skipped.
            if (releases.getCompound(i).hasUUID("id")) {
                pendingReleases.add(releases.getCompound(i).getUUID("id"));
            }
        }
    }
}
