/*
 * Holds one player's standing with one village's guard service as an immutable record that is
 * saved to and loaded from NBT. Every transition (duty toggle, ending, completed task,
 * reinstatement) returns a new copy with the revision raised by one. The compact constructor
 * normalises the text fields and clamps the counters. Status limits the other fields: only an
 * active commission can be on duty, and ending one clears duty and stamps the end time.
 */
package dev.selradex.mcacrime.guard;

import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * A player's relationship to one village's guard service.
 */
public record GuardCommission(
        UUID officer,
        ResourceLocation dimension,
        int villageId,
        GuardCommission.Status status,
        int revision,            // bumped on every transition
        long issuedAt,           // game time the commission was issued
        long endedAt,                    // game time commission last left active status (0 if still active)
        boolean onDuty,          // voluntary patrol toggle
        String reason,           // reason for the last transition
        String villageName,      // display name, capped at 48 characters
        int completedTasks       // cumulative guard work; drives the rank
) {
    /**
     * Builds a commission with zero completed tasks.
     */
    public GuardCommission(UUID officer, ResourceLocation dimension, int villageId, Status status, int revision,
                           long issuedAt, long endedAt, boolean onDuty, String reason, String villageName) {
        this(officer, dimension, villageId, status, revision, issuedAt, endedAt, onDuty, reason, villageName, 0);
    }

    public enum Status {
        ACTIVE, SUSPENDED, REVOKED, RESIGNED;

        /**
         * Matching ignores case, since save writes lower case. An unknown or empty name falls back
         * to SUSPENDED instead of failing.
         */
        static Status parse(String raw) {
            for (Status status : values()) {
                if (status.name().equalsIgnoreCase(raw)) {
                    return status;
                }
            }
            return SUSPENDED;
        }
    }

    public GuardCommission {
        reason = reason == null ? "" : reason;
        // A null name becomes empty, and a 60-character name keeps only its first 48 characters.
        villageName = villageName == null ? "" : villageName.length() > 48 ? villageName.substring(0, 48) : villageName;
        // Negative revisions and task counts are clamped to zero.
        revision = Math.max(0, revision);
        completedTasks = Math.max(0, completedTasks);
    }

    public boolean active() {
        return status == Status.ACTIVE;
    }

    /** An active commission with business in this exact village. */
    public boolean serving(ResourceLocation dim, int village) {
        // This needs ACTIVE status plus the same dimension and village id, so a suspended officer
        // serves nowhere.
        return active() && dimension.equals(dim) && villageId == village;
    }

    public GuardRank rank() {
        // Rank is derived from completedTasks alone.
        return GuardRank.forCompleted(completedTasks);
    }

    public GuardCommission duty(boolean on) {
        // Turning duty on is ignored unless the commission is active. duty(true) on a suspended
        // commission still gives off duty, yet it bumps the revision.
        return new GuardCommission(officer, dimension, villageId, status, revision + 1, issuedAt, endedAt,
                on && active(), reason, villageName, completedTasks);
    }

    public GuardCommission end(Status next, long now, String why) {
        // Any status may be passed, even ACTIVE. Duty is always cleared and endedAt is set to now.
        return new GuardCommission(officer, dimension, villageId, next, revision + 1, issuedAt, now,
                false, why, villageName, completedTasks);
    }

    /** Counts one more completed task. */
    public GuardCommission withCompletedTask() {
        return new GuardCommission(officer, dimension, villageId, status, revision + 1, issuedAt, endedAt,
                onDuty, reason, villageName, completedTasks + 1);
    }

    /** Returns the commission to active service, off duty. The task count survives. */
    public GuardCommission reinstate() {
        return new GuardCommission(officer, dimension, villageId, Status.ACTIVE, revision + 1,
                issuedAt, 0L, false, "", villageName, completedTasks);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("officer", officer);
        tag.putString("dimension", dimension.toString());
        tag.putInt("village", villageId);
        tag.putString("status", status.name().toLowerCase(Locale.ROOT));
        tag.putInt("revision", revision);
        tag.putLong("issued", issuedAt);
        tag.putLong("ended", endedAt);
        tag.putBoolean("duty", onDuty);
        tag.putString("reason", reason);
        tag.putString("villageName", villageName);
        // Zero is left out; getInt on a missing key reads back as 0, so the count still
        // round-trips.
        if (completedTasks > 0) {
            tag.putInt("completedTasks", completedTasks);
        }
        return tag;
    }

    @Nullable
    public static GuardCommission load(@Nullable CompoundTag tag) {
        // A tag without an officer or a dimension, or with an unparseable dimension, yields null.
        if (tag == null || !tag.hasUUID("officer") || !tag.contains("dimension")) {
            return null;
        }
        ResourceLocation dimension = ResourceLocation.tryParse(tag.getString("dimension"));
        if (dimension == null) {
            return null;
        }
        Status status = Status.parse(tag.getString("status"));
        // Duty is restored only for an active status, so saved data keeps the rule that only an
        // active commission is on duty.
        return new GuardCommission(
                tag.getUUID("officer"), dimension, tag.getInt("village"),
                status,
                tag.getInt("revision"),
                tag.getLong("issued"),
                tag.getLong("ended"),
                tag.getBoolean("duty") && status == Status.ACTIVE,
                tag.getString("reason"), tag.getString("villageName"),
                Math.max(0, tag.getInt("completedTasks")));
    }
}
