/*
 * Holds one village task as an immutable record whose compact constructor normalises every
 * instance. Each task has at most eight waypoints, at most eight trimmed labels of up to 48
 * characters, and non-negative progress and revision. State changes never mutate: accept, reopen,
 * advance, withWaypoint and finish each return a new copy with revision one higher, so holders can
 * tell versions apart. save and load convert to and from an NBT compound, omitting null UUIDs and
 * empty labels. An unrecognised kind or state string falls back to a default.
 */
package dev.selradex.mcacrime.guard;

import dev.selradex.mcacrime.util.BlockPosNbt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * One unit of village work with a bounded route of at most eight waypoints,
 * each with an optional label.
 */
public record GuardTask(
    UUID id,
    ResourceLocation dimension,
    int villageId,
    Kind kind,
    @Nullable UUID subject,
    @Nullable UUID caseId,
    List<BlockPos> waypoints,
    /** Per-waypoint label, parallel-indexed with the waypoints. A task saved
     *  without labels loads with empty labels. */
    List<String> waypointLabels,
    int progress,
    @Nullable UUID assignee,
    State state,
    long createdAt,
    long expiresAt,
    int revision
) {
    public enum Kind {
        PATROL, ARREST, INTERVIEW, RECOVER, RESCUE;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Matches case-insensitively, so the lowercase id() written by save round-trips; an
         * unrecognised string becomes PATROL.
         */
        static Kind parse(String raw) {
            for (Kind kind : values()) {
                if (kind.name().equalsIgnoreCase(raw)) {
                    return kind;
                }
            }
            return PATROL;
        }
    }

    public enum State {
        OPEN, ACCEPTED, DONE, ENDED;

        /**
         * An unrecognised state becomes ENDED, so a task whose state cannot be read is never live
         * and is pruned as an ended task.
         */
        static State parse(String raw) {
            for (State state : values()) {
                if (state.name().equalsIgnoreCase(raw)) {
                    return state;
                }
            }
            return ENDED;
        }
    }

    /** Constructor without waypoint labels. */
    public GuardTask(UUID id, ResourceLocation dimension, int villageId, Kind kind,
                     @Nullable UUID subject, @Nullable UUID caseId,
                     List<BlockPos> waypoints, int progress, @Nullable UUID assignee,
                     State state, long createdAt, long expiresAt, int revision) {
        // Passes an empty label list, so labelAt returns an empty string for every waypoint.
        this(id, dimension, villageId, kind, subject, caseId, waypoints, List.of(),
            progress, assignee, state, createdAt, expiresAt, revision);
    }

    public GuardTask {
        // Keeps the first eight waypoints as an unmodifiable copy; a null list or a null element
        // throws here.
        waypoints = List.copyOf(waypoints.size() > 8 ? waypoints.subList(0, 8) : waypoints);
        List<String> cleanLabels = new ArrayList<>();
        // Labels are capped independently of waypoints, so the two lists may differ in length, and
        // labelAt covers indexes past the end. A null list yields no labels and a null entry
        // becomes an empty string.
        if (waypointLabels != null) {
            int limit = Math.min(8, waypointLabels.size());
            for (int i = 0; i < limit; i++) {
                String raw = waypointLabels.get(i);
                String safe = raw == null ? "" : raw.trim();
                // Trimming happens before the 48-character cut, so "  north gate  " is stored as
                // "north gate".
                cleanLabels.add(safe.length() > 48 ? safe.substring(0, 48) : safe);
            }
        }
        waypointLabels = List.copyOf(cleanLabels);
        progress = Math.max(0, progress);
        revision = Math.max(0, revision);
    }

    /** The label for a waypoint, or empty when none was recorded. */
    public String labelAt(int index) {
        return index >= 0 && index < waypointLabels.size() ? waypointLabels.get(index) : "";
    }

    public boolean live(long now) {
        // At now equal to expiresAt the task is already not live, since the comparison is strict.
        return (state == State.OPEN || state == State.ACCEPTED) && now < expiresAt;
    }

    public boolean heldBy(@Nullable UUID officer) {
        return state == State.ACCEPTED && officer != null && officer.equals(assignee);
    }

    /**
     * Keeps the current progress; only reopen sets progress back to zero and clears the assignee.
     */
    public GuardTask accept(UUID officer) {
        return new GuardTask(id, dimension, villageId, kind, subject, caseId, waypoints,
            waypointLabels, progress, officer, State.ACCEPTED, createdAt, expiresAt, revision + 1);
    }

    public GuardTask reopen() {
        return new GuardTask(id, dimension, villageId, kind, subject, caseId, waypoints,
            waypointLabels, 0, null, State.OPEN, createdAt, expiresAt, revision + 1);
    }

    /**
     * Raises progress by one and leaves state as it is; state changes only through accept, reopen
     * or finish.
     */
    public GuardTask advance() {
        return new GuardTask(id, dimension, villageId, kind, subject, caseId, waypoints,
            waypointLabels, progress + 1, assignee, state, createdAt, expiresAt, revision + 1);
    }

    /** The same task with one waypoint repointed, same label. Returns
     *  {@code this} unchanged for an invalid index, a missing point, or an
     *  identical one. */
    public GuardTask withWaypoint(int index, BlockPos pos) {
        if (index < 0 || index >= waypoints.size() || pos == null
                || pos.equals(waypoints.get(index))) {
            return this;
        }
        List<BlockPos> copy = new ArrayList<>(waypoints);
        copy.set(index, pos);
        return new GuardTask(id, dimension, villageId, kind, subject, caseId, copy,
            waypointLabels, progress, assignee, state, createdAt, expiresAt, revision + 1);
    }

    public GuardTask finish(State end) {
        return new GuardTask(id, dimension, villageId, kind, subject, caseId, waypoints,
            waypointLabels, progress, assignee, end, createdAt, expiresAt, revision + 1);
    }

    /**
     * The first eight characters of the UUID string, so 123e4567-e89b-... gives 123e4567.
     */
    public String shortId() {
        return id.toString().substring(0, 8);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.putString("dimension", dimension.toString());
        tag.putInt("village", villageId);
        tag.putString("kind", kind.id());
        if (subject != null) {
            tag.putUUID("subject", subject);
        }
        if (caseId != null) {
            tag.putUUID("case", caseId);
        }
        ListTag route = new ListTag();
        waypoints.forEach(pos -> route.add(BlockPosNbt.write(pos)));
        tag.put("waypoints", route);
        // Empty labels are not written, so an unlabelled task saves the same tag shape as one
        // built with the label-less constructor.
        if (!waypointLabels.isEmpty()) {
            ListTag labels = new ListTag();
            waypointLabels.forEach(l -> labels.add(StringTag.valueOf(l)));
            tag.put("waypointLabels", labels);
        }
        tag.putInt("progress", progress);
        if (assignee != null) {
            tag.putUUID("assignee", assignee);
        }
        // State is stored lowercase like the kind id, and State.parse accepts either case.
        tag.putString("state", state.name().toLowerCase(Locale.ROOT));
        tag.putLong("created", createdAt);
        tag.putLong("expires", expiresAt);
        tag.putInt("revision", revision);
        return tag;
    }

    @Nullable
    public static GuardTask load(@Nullable CompoundTag tag) {
        // Only id and a parseable dimension are required. Missing ints and longs load as 0, and a
        // missing kind or state falls back to PATROL or ENDED.
        if (tag == null || !tag.hasUUID("id") || !tag.contains("dimension")) {
            return null;
        }
        ResourceLocation dimension = ResourceLocation.tryParse(tag.getString("dimension"));
        if (dimension == null) {
            return null;
        }
        List<BlockPos> route = new ArrayList<>();
        ListTag list = tag.getList("waypoints", Tag.TAG_COMPOUND);
        // Reading stops after eight waypoints, the same cap the constructor applies.
        for (int i = 0; i < list.size() && route.size() < 8; i++) {
            route.add(BlockPosNbt.read(list.getCompound(i)));
        }
        // Labels are optional: a task saved without them loads with empty labels.
        List<String> labels = new ArrayList<>();
        if (tag.contains("waypointLabels", Tag.TAG_LIST)) {
            // Only string elements are read, at most eight, before the constructor trims and
            // shortens each one.
            ListTag labelList = tag.getList("waypointLabels", Tag.TAG_STRING);
            for (int i = 0; i < labelList.size() && labels.size() < 8; i++) {
                labels.add(labelList.getString(i));
            }
        }
        return new GuardTask(
            tag.getUUID("id"),
            dimension,
            tag.getInt("village"),
            Kind.parse(tag.getString("kind")),
            tag.hasUUID("subject") ? tag.getUUID("subject") : null,
            tag.hasUUID("case") ? tag.getUUID("case") : null,
            route,
            labels,
            tag.getInt("progress"),
            tag.hasUUID("assignee") ? tag.getUUID("assignee") : null,
            State.parse(tag.getString("state")),
            tag.getLong("created"),
            tag.getLong("expires"),
            tag.getInt("revision")
        );
    }
}
