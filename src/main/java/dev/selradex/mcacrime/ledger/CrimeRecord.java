/*
 * One case in the world ledger: the crime, who did it to whom and when, the context strings the
 * incident left (position, dimension, flags), the community it belongs to, how it is resolved and
 * the sentence it is bound to. Saved to and loaded from NBT by the world data.
 */
package dev.selradex.mcacrime.ledger;

import dev.selradex.mcacrime.api.model.CrimeCommunityKey;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** A crime record (case). */
public record CrimeRecord(UUID id, ResourceLocation type, @Nullable UUID offender, @Nullable UUID victim,
                          long timeCommitted, Map<String, String> context,
                          @Nullable CrimeCommunityKey community, Resolution resolution,
                          @Nullable UUID sentenceId) {

    public CrimeRecord {
        context = Map.copyOf(context);
    }

    public Optional<CrimeCommunityKey> communityKey() {
        return Optional.ofNullable(community);
    }

    /** Open or escaped: guards may still act on it. */
    public boolean actionable() {
        return CaseTransitions.isActionable(resolution);
    }

    public CrimeRecord withSentence(@Nullable UUID sentence) {
        return new CrimeRecord(id, type, offender, victim, timeCommitted, context, community, resolution, sentence);
    }

    public CrimeRecord withResolution(Resolution next) {
        return new CrimeRecord(id, type, offender, victim, timeCommitted, context, community, next, sentenceId);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.putString("type", type.toString());
        if (offender != null) tag.putUUID("offender", offender);
        if (victim != null) tag.putUUID("victim", victim);
        tag.putLong("time", timeCommitted);
        CompoundTag ctx = new CompoundTag();
        context.forEach(ctx::putString);
        tag.put("context", ctx);
        if (community != null) tag.put("community", community.save());
        tag.putString("resolution", resolution.name());
        if (sentenceId != null) tag.putUUID("sentence", sentenceId);
        return tag;
    }

    /** Null for a tag without an id or with an unreadable type or resolution. */
    @Nullable
    public static CrimeRecord load(CompoundTag tag) {
        try {
            ResourceLocation type = ResourceLocation.tryParse(tag.getString("type"));
            if (!tag.hasUUID("id") || type == null) return null;
            Map<String, String> context = new LinkedHashMap<>();
            CompoundTag ctx = tag.getCompound("context");
            for (String key : ctx.getAllKeys()) context.put(key, ctx.getString(key));
            return new CrimeRecord(tag.getUUID("id"), type,
                    tag.hasUUID("offender") ? tag.getUUID("offender") : null,
                    tag.hasUUID("victim") ? tag.getUUID("victim") : null,
                    tag.getLong("time"), context,
                    tag.contains("community") ? CrimeCommunityKey.load(tag.getCompound("community")).orElse(null) : null,
                    Resolution.valueOf(tag.getString("resolution")),
                    tag.hasUUID("sentence") ? tag.getUUID("sentence") : null);
        } catch (RuntimeException malformed) {
            return null;
        }
    }
}
