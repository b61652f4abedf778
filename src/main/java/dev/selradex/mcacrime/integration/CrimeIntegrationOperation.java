/*
 * One persistent operation queued for an external integration: its id, target and action, the
 * actor and case it concerns, the payload, when it was created, how often it was tried, when it
 * may be tried next with a note on the last attempt, and whether it is complete. Each change
 * returns a new operation; the world data keeps the current one and saves it as NBT.
 */
package dev.selradex.mcacrime.integration;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/** A queued integration operation. */
public record CrimeIntegrationOperation(UUID operationId, String target, UUID actor, @Nullable UUID caseId,
        String action, CompoundTag payload, long createdGameTime, int attempts, long nextAttemptAt, String note,
        boolean completed) {

    public static CrimeIntegrationOperation create(UUID operationId, String target, UUID actor, @Nullable UUID caseId,
            String action, CompoundTag payload, long createdGameTime) {
        return new CrimeIntegrationOperation(operationId, target, actor, caseId, action, payload, createdGameTime,
                0, createdGameTime, "", false);
    }

    public CrimeIntegrationOperation withPayload(CompoundTag next) {
        return new CrimeIntegrationOperation(operationId, target, actor, caseId, action, next, createdGameTime,
                attempts, nextAttemptAt, note, completed);
    }

    public CrimeIntegrationOperation complete() {
        return new CrimeIntegrationOperation(operationId, target, actor, caseId, action, payload, createdGameTime,
                attempts, nextAttemptAt, note, true);
    }

    public CrimeIntegrationOperation withAttempt(long nextAttempt, String attemptNote) {
        return new CrimeIntegrationOperation(operationId, target, actor, caseId, action, payload, createdGameTime,
                attempts + 1, nextAttempt, attemptNote, completed);
    }

    /** Not complete and its next attempt time has come. */
    public boolean due(long now) {
        return !completed && now >= nextAttemptAt;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", operationId);
        tag.putString("target", target);
        tag.putUUID("actor", actor);
        if (caseId != null) tag.putUUID("case", caseId);
        tag.putString("action", action);
        tag.put("payload", payload);
        tag.putLong("created", createdGameTime);
        tag.putInt("attempts", attempts);
        tag.putLong("next", nextAttemptAt);
        tag.putString("note", note);
        tag.putBoolean("completed", completed);
        return tag;
    }

    /** Null for a tag without an id or actor. */
    @Nullable
    public static CrimeIntegrationOperation load(CompoundTag tag) {
        if (!tag.hasUUID("id") || !tag.hasUUID("actor")) return null;
        return new CrimeIntegrationOperation(tag.getUUID("id"), tag.getString("target"), tag.getUUID("actor"),
                tag.hasUUID("case") ? tag.getUUID("case") : null, tag.getString("action"), tag.getCompound("payload"),
                tag.getLong("created"), tag.getInt("attempts"), tag.getLong("next"), tag.getString("note"),
                tag.getBoolean("completed"));
    }
}
