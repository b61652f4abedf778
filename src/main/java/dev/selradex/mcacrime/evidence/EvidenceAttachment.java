/*
 * Holds one evidence item as an immutable record and converts it to and from NBT. The compact
 * constructor normalises every instance, including ones built by load(), so saved data that has
 * grown too long or has gained control characters is cleaned again when read. fingerprint()
 * combines the kind with the already-clipped provider and reference, so two items whose reference
 * text differs only beyond the clip point get the same key.
 */
package dev.selradex.mcacrime.evidence;

import dev.selradex.mcacrime.util.BlockPosNbt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * One evidence item attached to a case, with its provider, reference,
 * collector, location and a bounded set of facts.
 *
 * <p>Persisted as a CompoundTag; text fields are clipped and control
 * characters stripped on construction.
 */
public record EvidenceAttachment(UUID id, UUID caseId, Kind kind, String provider, String reference,
        @Nullable UUID collector, long createdAt, ResourceLocation dimension, BlockPos position, boolean admissible,
        @Nullable UUID subject, Map<String, String> facts) {

    /**
     * Limits on the number of facts and on character lengths, enforced by boundFacts() and clip()
     * through the constructor.
     */
    public static final int MAX_FACTS = 8;
    public static final int MAX_FACT_KEY = 32;
    public static final int MAX_FACT_VALUE = 160;
    public static final int MAX_REFERENCE = 96;

    public enum Kind {
        WITNESS_ACCOUNT,
        RECOVERED_GOODS,
        SCENE,
        NOTE,
        ITEM,
        PHOTOGRAPH;

        /**
         * Lower-case enum name, used as the persisted "kind" value and in fingerprints.
         */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Case-insensitive match on the enum name, so "photograph" and "PHOTOGRAPH" both give
         * PHOTOGRAPH. A null or unknown name gives null, which load() treats as a record it cannot
         * read.
         */
        @Nullable
        public static Kind parse(@Nullable String raw) {
            if (raw != null) {
                for (Kind kind : values()) {
                    if (kind.name().equalsIgnoreCase(raw)) {
                        return kind;
                    }
                }
            }
            return null;
        }
    }

    /**
     * A null or blank provider becomes "native", and a null position becomes BlockPos.ZERO. Only
     * text is clipped: id, caseId, kind and dimension are kept as passed, even when null.
     */
    public EvidenceAttachment {
        provider = provider == null || provider.isBlank() ? "native" : clip(provider, 32);
        reference = reference == null ? "" : clip(reference, MAX_REFERENCE);
        position = position == null ? BlockPos.ZERO : position.immutable();
        facts = boundFacts(facts);
    }

    /** Dedupe key built from kind, provider and reference. */
    public String fingerprint() {
        return kind.id() + ":" + provider + ":" + reference;
    }

    /** Insertion-ordered, count- and length-bounded, control-char stripped. */
    static Map<String, String> boundFacts(@Nullable Map<String, String> raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw != null) {
            for (Map.Entry<String, String> entry : raw.entrySet()) {
                // The count check happens before the skip test, so the cap of 8 counts only
                // accepted entries, and blank or null entries do not use up a slot.
                if (out.size() >= MAX_FACTS) {
                    break;
                }
                if (entry.getKey() == null || entry.getValue() == null || entry.getKey().isBlank()) {
                    continue;
                }
                // Keys are clipped before insertion, so two long keys that share their first 32
                // characters collapse into one entry, and the later value wins.
                out.put(clip(entry.getKey(), MAX_FACT_KEY), clip(entry.getValue(), MAX_FACT_VALUE));
            }
        }
        // An empty result becomes the shared Map.of(), and any other result becomes a read-only
        // view that callers cannot change.
        return out.isEmpty() ? Map.of() : Collections.unmodifiableMap(out);
    }

    static String clip(String raw, int max) {
        // Each control character turns into a space before the ends are trimmed. For example,
        // "a\tb\n" with max 2 becomes "a b " after the replace and "a b" after strip, then "a "
        // after the cut, because cutting happens after strip. raw must be non-null.
        String stripped = raw.replaceAll("\\p{Cntrl}", " ").strip();
        return stripped.length() <= max ? stripped : stripped.substring(0, max);
    }

    /**
     * collector and subject are written only when they are present, and load() uses hasUUID to
     * tell whether they are absent. Facts are written as a list of {k, v} pairs so that their
     * order is kept.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.putUUID("case", caseId);
        tag.putString("kind", kind.id());
        tag.putString("provider", provider);
        tag.putString("ref", reference);
        if (collector != null) {
            tag.putUUID("collector", collector);
        }
        tag.putLong("at", createdAt);
        tag.putString("dim", dimension.toString());
        tag.put("pos", BlockPosNbt.write(position));
        tag.putBoolean("admissible", admissible);
        if (subject != null) {
            tag.putUUID("subject", subject);
        }
        ListTag factList = new ListTag();
        facts.forEach((key, value) -> {
            CompoundTag pair = new CompoundTag();
            pair.putString("k", key);
            pair.putString("v", value);
            factList.add(pair);
        });
        tag.put("facts", factList);
        return tag;
    }

    @Nullable
    public static EvidenceAttachment load(@Nullable CompoundTag tag) {
        // Records without both UUIDs are rejected outright. Later missing string fields read as
        // empty and are then normalised by the constructor.
        if (tag == null || !tag.hasUUID("id") || !tag.hasUUID("case")) {
            return null;
        }
        Kind kind = Kind.parse(tag.getString("kind"));
        ResourceLocation dimension = ResourceLocation.tryParse(tag.getString("dim"));
        if (kind == null || dimension == null) {
            return null;
        }
        ListTag factList = tag.getList("facts", Tag.TAG_COMPOUND);
        Map<String, String> facts = new LinkedHashMap<>();
        for (int i = 0; i < factList.size(); i++) {
            CompoundTag pair = factList.getCompound(i);
            facts.put(pair.getString("k"), pair.getString("v"));
        }
        // Going through the constructor applies the fact and length bounds again to whatever was
        // stored.
        return new EvidenceAttachment(tag.getUUID("id"), tag.getUUID("case"), kind, tag.getString("provider"),
                tag.getString("ref"), tag.hasUUID("collector") ? tag.getUUID("collector") : null,
                tag.getLong("at"), dimension, BlockPosNbt.read(tag, "pos"), tag.getBoolean("admissible"),
                tag.hasUUID("subject") ? tag.getUUID("subject") : null, facts);
    }
}
