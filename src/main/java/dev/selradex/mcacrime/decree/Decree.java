/*
 * Models an immutable decree against one offender in a community, with issue and expiry ticks, a
 * lifecycle state, an optional bound sentence and an optional external warrant. The compact
 * constructor enforces required fields, trims names and the note, and clamps revision at zero.
 * Each transition (ended, bound, unbound) returns a new copy with revision raised by one, so
 * revision counts changes since issue. save and load round-trip the decree through an NBT
 * CompoundTag. load returns null instead of throwing when required data is missing or malformed.
 */
package dev.selradex.mcacrime.decree;

import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.util.SafeMath;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/**
 * For external decrees, capitalId and issuedBy hold the warrant's realm and warrant ids.
 * resolvedAt is 0 until the decree is ended.
 */
public record Decree(UUID id, UUID offender, String offenderName,
                     CrimeCommunityKey community, UUID capitalId,
                     UUID issuedBy, String issuedByName, DecreeReason reason,
                     long issuedAt, long expiresAt, DecreeState state,
                     long resolvedAt, @Nullable UUID resolvedBy,
                     String note, DecreeProvenance provenance, @Nullable UUID sentenceId,
                     long revision, @Nullable ExternalWarrant external) {
    /**
     * These limits count code points that remain after control characters are removed, not UTF-16
     * chars.
     */
    public static final int MAX_NAME_LENGTH = 32;
    public static final int MAX_NOTE_LENGTH = 64;

    /**
     * A null name or note becomes empty instead of failing, and a negative revision is clamped to
     * 0.
     */
    public Decree {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(offender, "offender");
        Objects.requireNonNull(community, "community");
        Objects.requireNonNull(capitalId, "capitalId");
        Objects.requireNonNull(issuedBy, "issuedBy");
        Objects.requireNonNull(reason, "reason");
        Objects.requireNonNull(state, "state");
        Objects.requireNonNull(provenance, "provenance");
        offenderName = bounded(offenderName, MAX_NAME_LENGTH);
        issuedByName = bounded(issuedByName, MAX_NAME_LENGTH);
        note = bounded(note, MAX_NOTE_LENGTH);
        revision = Math.max(0L, revision);
    }

    /**
     * Builds a decree with no external warrant.
     */
    public Decree(UUID id, UUID offender, String offenderName, CrimeCommunityKey community,
                  UUID capitalId, UUID issuedBy, String issuedByName, DecreeReason reason,
                  long issuedAt, long expiresAt, DecreeState state, long resolvedAt,
                  @Nullable UUID resolvedBy, String note, DecreeProvenance provenance,
                  @Nullable UUID sentenceId, long revision) {
        this(id, offender, offenderName, community, capitalId, issuedBy, issuedByName, reason,
                issuedAt, expiresAt, state, resolvedAt, resolvedBy, note, provenance,
                sentenceId, revision, null);
    }

    public boolean isExternal() {
        return external != null;
    }

    /**
     * Builds an OPEN decree from a warrant, using realm as capital, warrant id as issuer,
     * authority name as issuer name, reason OTHER and revision 1. expiresAt is raised to at least
     * now + 1 so the decree is never already expired when created; for example, now = 100 and
     * expiresAt = 50 give 101.
     */
    public static Decree external(UUID id, UUID offender, String offenderName,
                                  CrimeCommunityKey community, ExternalWarrant warrant,
                                  long now, long expiresAt) {
        return new Decree(id, offender, offenderName, community, warrant.realm(),
                warrant.warrant(), warrant.authorityName(), DecreeReason.OTHER,
                now, Math.max(now + 1L, expiresAt), DecreeState.OPEN, 0L, null, "",
                DecreeProvenance.EXTERNAL, null, 1L, warrant);
    }

    /**
     * Drops ISO control code points first and then keeps at most limit of what remains; for
     * example, "a\nb" with limit 2 becomes "ab". The builder capacity is only a sizing hint.
     */
    private static String bounded(@Nullable String value, int limit) {
        if (value == null) return "";
        StringBuilder out = new StringBuilder(Math.min(value.length(), limit));
        value.codePoints().filter(cp -> !Character.isISOControl(cp)).limit(limit)
                .forEach(out::appendCodePoint);
        return out.toString();
    }

    public static Decree issue(UUID id, UUID offender, String offenderName, CrimeCommunityKey community,
                               UUID capitalId, UUID issuedBy, String issuedByName, DecreeReason reason,
                               long now, long durationTicks, DecreeProvenance provenance) {
        // A duration below 1 is raised to 1 before it is added with SafeMath.addSat; for example,
        // now = 1000 with durationTicks = 0 uses a duration of 1.
        long expires = SafeMath.addSat(now, Math.max(1L, durationTicks));
        return new Decree(id, offender, offenderName, community, capitalId, issuedBy, issuedByName,
                reason, now, expires, DecreeState.OPEN, 0L, null, "",
                provenance, null, 1L);
    }

    public boolean open() { return state == DecreeState.OPEN; }
    /**
     * Only an open decree with no bound sentence can expire, and now == expiresAt already counts
     * as expired.
     */
    public boolean expired(long now) { return open() && sentenceId == null && now >= expiresAt; }
    /**
     * Clamped at 0 once the expiry has passed, whatever the state.
     */
    public long remaining(long now) { return Math.max(0L, expiresAt - now); }

    /**
     * Stores the new state, the resolution time and the actor, and replaces the note with why. It
     * also clears sentenceId, which detaches any bound sentence.
     */
    public Decree ended(DecreeState next, long now, @Nullable UUID by, String why) {
        return new Decree(id, offender, offenderName, community, capitalId, issuedBy, issuedByName,
                reason, issuedAt, expiresAt, next, now, by, why, provenance, null, revision + 1L, external);
    }

    /**
     * Leaves the state unchanged; only the sentence and the revision change.
     */
    public Decree bound(UUID sentence) {
        return new Decree(id, offender, offenderName, community, capitalId, issuedBy, issuedByName,
                reason, issuedAt, expiresAt, state, resolvedAt, resolvedBy, note, provenance, sentence,
                revision + 1L, external);
    }

    public Decree unbound() {
        return new Decree(id, offender, offenderName, community, capitalId, issuedBy, issuedByName,
                reason, issuedAt, expiresAt, state, resolvedAt, resolvedBy, note, provenance, null,
                revision + 1L, external);
    }

    /**
     * resolvedBy, sentence and external are written only when present, and load treats their
     * absence as null. Enums are stored by their id strings.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.putUUID("offender", offender);
        tag.putString("offenderName", offenderName);
        tag.put("community", community.save());
        tag.putUUID("capital", capitalId);
        tag.putUUID("issuedBy", issuedBy);
        tag.putString("issuedByName", issuedByName);
        tag.putString("reason", reason.id());
        tag.putLong("issuedAt", issuedAt);
        tag.putLong("expiresAt", expiresAt);
        tag.putString("state", state.id());
        tag.putLong("resolvedAt", resolvedAt);
        if (resolvedBy != null) tag.putUUID("resolvedBy", resolvedBy);
        tag.putString("note", note);
        tag.putString("provenance", provenance.id());
        if (sentenceId != null) tag.putUUID("sentence", sentenceId);
        tag.putLong("revision", revision);
        if (external != null) tag.put("external", external.save());
        return tag;
    }

    @Nullable
    public static Decree load(CompoundTag tag) {
        try {
            // All four required UUID keys must be present, or the tag is rejected.
            if (tag == null || !tag.hasUUID("id") || !tag.hasUUID("offender")
                    || !tag.hasUUID("capital") || !tag.hasUUID("issuedBy")) return null;
            CrimeCommunityKey community = CrimeCommunityKey.load(tag.getCompound("community")).orElse(null);
            DecreeReason reason = DecreeReason.parse(tag.getString("reason")).orElse(null);
            DecreeState state = DecreeState.parse(tag.getString("state")).orElse(null);
            // A missing or unknown provenance defaults to SYSTEM, while an unknown community,
            // reason or state rejects the whole tag.
            DecreeProvenance provenance = DecreeProvenance.parse(tag.getString("provenance"))
                    .orElse(DecreeProvenance.SYSTEM);
            if (community == null || reason == null || state == null) return null;
            ExternalWarrant external = tag.contains("external")
                    ? ExternalWarrant.load(tag.getCompound("external")) : null;
            // An external tag that fails to load, or EXTERNAL provenance with no warrant, rejects
            // the tag, so a decree returned by load with EXTERNAL provenance always carries its
            // warrant.
            if ((tag.contains("external") || provenance == DecreeProvenance.EXTERNAL) && external == null) {
                return null;
            }
            // Names and the note pass through the compact constructor again, so saved values that
            // are too long or hold control characters are trimmed on load.
            return new Decree(
                    tag.getUUID("id"), tag.getUUID("offender"), tag.getString("offenderName"),
                    community, tag.getUUID("capital"), tag.getUUID("issuedBy"),
                    tag.getString("issuedByName"), reason, tag.getLong("issuedAt"),
                    tag.getLong("expiresAt"), state, tag.getLong("resolvedAt"),
                    tag.hasUUID("resolvedBy") ? tag.getUUID("resolvedBy") : null,
                    tag.getString("note"), provenance,
                    tag.hasUUID("sentence") ? tag.getUUID("sentence") : null,
                    tag.getLong("revision"), external);
        } catch (RuntimeException malformed) {
            // Any RuntimeException while reading, including one from nested loaders or the
            // constructor's null checks, is reported as an unloadable tag.
            return null;
        }
    }

    @Nullable
    public UUID resolvedBy() { return resolvedBy; }
    @Nullable
    public UUID sentenceId() { return sentenceId; }
    @Nullable
    public ExternalWarrant external() { return external; }
}
