/*
 * Holds one NPC crime episode as an immutable value. Each change (a stage move, a new destination,
 * a hit, an outcome tag) returns a fresh copy, and callers must store that copy for the change to
 * count. save and load convert the episode to and from NBT, writing lowercase enum names and
 * parsing them back without regard to case. The compact constructor normalizes every instance,
 * loaded ones included, and incident derives stable per-act ids from the episode id.
 */
package dev.selradex.mcacrime.npccrime;

import dev.selradex.mcacrime.util.BlockPosNbt;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * One NPC crime episode with a stable id, tracked from reservation through
 * approach, the act itself, flight and resolution, with an explicit
 * {@link Stage}. The victim may be a villager or a player, so it is stored as a
 * plain UUID.
 */
public record NpcCrimeEpisode(UUID id, Kind kind, UUID actor, UUID victim, boolean victimIsPlayer,
                              ResourceLocation dimension, int villageId, Stage stage, long stageAt,
                              long startedAt, @Nullable BlockPos destination, boolean lethal, int hits,
                              String outcome) {

    public enum Kind {
        THEFT, ASSAULT, KIDNAP;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Unknown text falls back to THEFT instead of failing, so a damaged save still yields a
         * usable kind.
         */
        static Kind parse(String raw) {
            for (Kind kind : values()) {
                if (kind.name().equalsIgnoreCase(raw)) {
                    return kind;
                }
            }
            return THEFT;
        }
    }

    public enum Stage {
        RESERVED, APPROACHING, THREAT, ACTION, FLEEING, HOLDING, COMPLETED, INTERRUPTED, RECOVERED;

        /** True once the episode is over. */
        public boolean ended() {
            return this == COMPLETED || this == INTERRUPTED || this == RECOVERED;
        }

        static Stage parse(String raw) {
            for (Stage stage : values()) {
                if (stage.name().equalsIgnoreCase(raw)) {
                    return stage;
                }
            }
            // An unrecognized stage loads as INTERRUPTED, which counts as ended, so a damaged
            // episode is never resumed as live.
            return INTERRUPTED;
        }
    }

    /**
     * Normalizes every construction, loaded ones included. A null outcome becomes empty, so
     * withOutcome can call isEmpty and contains. Negative hits clamp to zero, so -3 becomes 0. The
     * destination is stored as an immutable position.
     */
    public NpcCrimeEpisode {
        outcome = outcome == null ? "" : outcome;
        hits = Math.max(0, hits);
        destination = destination == null ? null : destination.immutable();
    }

    public boolean live() {
        return !stage.ended();
    }

    /**
     * Moves to the next stage and stamps stageAt with now, while startedAt keeps the original
     * start; prune measures retention from stageAt.
     */
    public NpcCrimeEpisode to(Stage next, long now) {
        return new NpcCrimeEpisode(id, kind, actor, victim, victimIsPlayer, dimension, villageId, next, now,
            startedAt, destination, lethal, hits, outcome);
    }

    public NpcCrimeEpisode withDestination(@Nullable BlockPos next) {
        return new NpcCrimeEpisode(id, kind, actor, victim, victimIsPlayer, dimension, villageId, stage,
            stageAt, startedAt, next, lethal, hits, outcome);
    }

    public NpcCrimeEpisode hit() {
        return new NpcCrimeEpisode(id, kind, actor, victim, victimIsPlayer, dimension, villageId, stage,
            stageAt, startedAt, destination, lethal, hits + 1, outcome);
    }

    public NpcCrimeEpisode withOutcome(String add) {
        // Builds a comma-joined list: adding "fled" to an empty outcome gives "fled", then adding
        // "caught" gives "fled,caught", and an add already contained in the string leaves it
        // unchanged.
        String next = outcome.isEmpty() ? add : (outcome.contains(add) ? outcome : outcome + "," + add);
        return new NpcCrimeEpisode(id, kind, actor, victim, victimIsPlayer, dimension, villageId, stage,
            stageAt, startedAt, destination, lethal, hits, next);
    }

    /**
     * Deterministic incident id for one act within this episode; the same act
     * always yields the same id.
     */
    public UUID incident(String act) {
        // Name-based UUID over the episode id and the act, so incident("theft") returns the same
        // id on every call and across restarts for the same episode.
        return UUID.nameUUIDFromBytes(("npc-episode:" + id + ":" + act).getBytes(StandardCharsets.UTF_8));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.putString("kind", kind.id());
        tag.putUUID("actor", actor);
        tag.putUUID("victim", victim);
        tag.putBoolean("victimIsPlayer", victimIsPlayer);
        tag.putString("dimension", dimension.toString());
        tag.putInt("village", villageId);
        tag.putString("stage", stage.name().toLowerCase(Locale.ROOT));
        tag.putLong("stageAt", stageAt);
        tag.putLong("startedAt", startedAt);
        // The destination key is written only when a destination is set; load checks for the key
        // and restores null when it is absent.
        if (destination != null) {
            tag.put("destination", BlockPosNbt.write(destination));
        }
        tag.putBoolean("lethal", lethal);
        tag.putInt("hits", hits);
        tag.putString("outcome", outcome);
        return tag;
    }

    @Nullable
    public static NpcCrimeEpisode load(@Nullable CompoundTag tag) {
        // Returns null when any required UUID is missing or the dimension string does not parse;
        // the store sends such tags to quarantine instead of keeping them.
        if (tag == null || !tag.hasUUID("id") || !tag.hasUUID("actor") || !tag.hasUUID("victim")) {
            return null;
        }
        ResourceLocation dimension = ResourceLocation.tryParse(tag.getString("dimension"));
        if (dimension == null) {
            return null;
        }
        return new NpcCrimeEpisode(
            tag.getUUID("id"),
            Kind.parse(tag.getString("kind")),
            tag.getUUID("actor"),
            tag.getUUID("victim"),
            tag.getBoolean("victimIsPlayer"),
            dimension,
            tag.getInt("village"),
            Stage.parse(tag.getString("stage")),
            tag.getLong("stageAt"),
            tag.getLong("startedAt"),
            tag.contains("destination") ? BlockPosNbt.read(tag, "destination") : null,
            tag.getBoolean("lethal"),
            tag.getInt("hits"),
            tag.getString("outcome"));
    }
}
