/*
 * Holds every evidence attachment in memory, keyed by id in filing order, with a second map from
 * case id to that case's attachment ids. add enforces per-case duplicate, per-case cap, total cap
 * and writability in that order, then runs the dirty callback; prune removes entries from both
 * maps together. The two maps must always agree, and every change path updates both. save writes
 * the attachments as one NBT list, and load rebuilds both maps from that list, handing unreadable
 * or excess entries to a quarantine callback.
 */
package dev.selradex.mcacrime.evidence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * The filing. Owns the attachments and their case index, and nothing else.
 *
 * <p>NBT to memory and back, with the caps enforced where insertion happens. It does not know
 * what a confidential attachment is, because filtering a file by who is asking is a fact
 * about requests rather than about storage. The {@link EvidenceService} filters; the store
 * keeps everything it was given.
 */
public final class EvidenceStore {

    /** Absolute cap on stored attachments, whatever the configured total. */
    public static final int HARD_MAX = 65_536;

    public enum Added { ADDED, DUPLICATE, CASE_FULL, STORE_FULL, READ_ONLY;
        /** True only if the attachment is actually filed. */
        public boolean ok() {
            return this == ADDED;
        }
    }

    /**
     * Checked at the last step of add and prune, so every other refusal is decided before
     * writability is considered.
     */
    private final BooleanSupplier writable;
    /**
     * Run after every successful add and every non-empty prune so the owner knows to save; load
     * does not run it.
     */
    private final Runnable dirty;

    /** All attachments by id, in filing order. */
    private final Map<UUID, EvidenceAttachment> attachments = new LinkedHashMap<>();
    /** Case id - attachment ids, so a case's evidence is read without scanning the store. */
    private final Map<UUID, List<UUID>> byCase = new LinkedHashMap<>();

    public EvidenceStore(BooleanSupplier writable, Runnable dirty) {
        this.writable = writable;
        this.dirty = dirty;
    }

    /**
     * File an attachment against a case.
     *
     * <p>Refused if an attachment with the same {@linkplain EvidenceAttachment#fingerprint()
     * fingerprint} is already in <em>that case</em>: the camera that keeps clicking costs a
     * slot, not a hundred. A fingerprint already filed against a <em>different</em> case is
     * accepted.
     *
     * @param perCase cap on attachments in one case
     * @param total   cap on attachments overall
     */
    public Added add(EvidenceAttachment attachment, int perCase, int total) {
        if (attachment == null) {
            return Added.READ_ONLY;
        }
        // Using an empty list for an unseen case means the duplicate scan and the size check both
        // work with no entry yet created.
        List<UUID> existing = byCase.getOrDefault(attachment.caseId(), List.of());
        String fingerprint = attachment.fingerprint();
        for (UUID id : existing) {
            EvidenceAttachment other = attachments.get(id);
            // The duplicate check runs before the caps, so re-filing an exhibit on a full case
            // reports DUPLICATE, not CASE_FULL.
            if (other != null && other.fingerprint().equals(fingerprint)) {
                return Added.DUPLICATE;
            }
        }
        // Caps below one are raised to one, so a case can always hold at least one attachment.
        if (existing.size() >= Math.max(1, perCase)) {
            return Added.CASE_FULL;
        }
        // The total is clamped to between 1 and HARD_MAX, e.g. a configured 100,000 behaves as
        // 65,536.
        if (attachments.size() >= Math.min(HARD_MAX, Math.max(1, total))) {
            return Added.STORE_FULL;
        }
        if (!writable.getAsBoolean()) {
            return Added.READ_ONLY;
        }
        attachments.put(attachment.id(), attachment);
        // The id is appended to the case's list, so forCase returns attachments in filing order.
        byCase.computeIfAbsent(attachment.caseId(), id -> new ArrayList<>()).add(attachment.id());
        dirty.run();
        return Added.ADDED;
    }

    /** Every attachment on a case, unfiltered - access control is not this class's business. */
    public List<EvidenceAttachment> forCase(UUID caseId) {
        List<EvidenceAttachment> out = new ArrayList<>();
        // Ids with no matching attachment are skipped, so a stale index entry cannot produce a
        // null in the result.
        for (UUID id : byCase.getOrDefault(caseId, List.of())) {
            EvidenceAttachment attachment = attachments.get(id);
            if (attachment != null) {
                out.add(attachment);
            }
        }
        return out;
    }

    /** True if this exhibit is already on some file. */
    public boolean anywhere(String fingerprint) {
        for (EvidenceAttachment attachment : attachments.values()) {
            if (attachment.fingerprint().equals(fingerprint)) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return attachments.size();
    }

    public int cases() {
        return byCase.size();
    }

    /** Remove attachments the predicate condemns; returns the count removed. */
    public int prune(Predicate<EvidenceAttachment> expired) {
        List<UUID> gone = new ArrayList<>();
        // The predicate is tested on every attachment before writability is checked, so it runs
        // even when nothing can be removed.
        for (EvidenceAttachment attachment : attachments.values()) {
            if (expired.test(attachment)) {
                gone.add(attachment.id());
            }
        }
        if (gone.isEmpty() || !writable.getAsBoolean()) {
            return 0; // nothing to remove, or not writable
        }
        for (UUID id : gone) {
            EvidenceAttachment attachment = attachments.remove(id);
            if (attachment == null) {
                continue;
            }
            List<UUID> list = byCase.get(attachment.caseId());
            if (list != null) {
                list.remove(id);
                // A case whose last attachment is removed is dropped from the index, so cases
                // counts only cases that still hold evidence.
                if (list.isEmpty()) {
                    byCase.remove(attachment.caseId());
                }
            }
        }
        dirty.run();
        return gone.size();
    }

    public void save(CompoundTag root) {
        ListTag list = new ListTag();
        attachments.values().forEach(attachment -> list.add(attachment.save()));
        root.put("evidenceAttachments", list);
    }

    /** Load what parses; divert one malformed entry without losing the others. */
    public void load(CompoundTag root, BiConsumer<String, CompoundTag> quarantine) {
        // Both maps are cleared first, so load replaces the store's contents instead of merging
        // into them.
        attachments.clear();
        byCase.clear();
        ListTag list = root.getList("evidenceAttachments", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            EvidenceAttachment attachment = EvidenceAttachment.load(list.getCompound(i));
            // Entries that fail to parse, arrive once HARD_MAX is reached, or repeat an id already
            // loaded are all quarantined; the first copy of a repeated id is kept.
            if (attachment == null || attachments.size() >= HARD_MAX || attachments.containsKey(attachment.id())) {
                quarantine.accept("evidence attachment", list.getCompound(i));
                continue;
            }
            attachments.put(attachment.id(), attachment);
            byCase.computeIfAbsent(attachment.caseId(), id -> new ArrayList<>()).add(attachment.id());
        }
    }
}
