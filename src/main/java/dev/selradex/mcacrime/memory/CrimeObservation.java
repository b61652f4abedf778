/*
 * One observer's statement about one incident: what they saw or heard, whom they suspect and how
 * sure they are, where and when, in what role, until when it counts, and whether it has been
 * reported. Kept by the world data and saved as NBT.
 */
package dev.selradex.mcacrime.memory;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** A witness observation of a crime. */
public record CrimeObservation(UUID observationId, UUID incidentId, UUID observerId, @Nullable UUID suspectedActorId,
        ResourceLocation actionId, ResourceLocation dimension, BlockPos location, long observedAt, long expiresAt,
        Role role, boolean sawAct, boolean heardAct, boolean sawActor, float confidence, ReportState reportState) {

    /** How the observer stood to the crime. */
    public enum Role {
        VICTIM,
        WITNESS
    }

    /** The observer saw who did it and names them. */
    public boolean identifiesActor() {
        return sawActor && suspectedActorId != null;
    }

    public boolean pending() {
        return reportState == ReportState.PENDING;
    }

    public boolean expired(long now) {
        return now >= expiresAt;
    }

    public CrimeObservation withReportState(ReportState state) {
        return new CrimeObservation(observationId, incidentId, observerId, suspectedActorId, actionId, dimension,
                location, observedAt, expiresAt, role, sawAct, heardAct, sawActor, confidence, state);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", observationId);
        tag.putUUID("incident", incidentId);
        tag.putUUID("observer", observerId);
        if (suspectedActorId != null) tag.putUUID("suspect", suspectedActorId);
        tag.putString("action", actionId.toString());
        tag.putString("dimension", dimension.toString());
        tag.putLong("pos", location.asLong());
        tag.putLong("at", observedAt);
        tag.putLong("expires", expiresAt);
        tag.putString("role", role.name());
        tag.putBoolean("sawAct", sawAct);
        tag.putBoolean("heardAct", heardAct);
        tag.putBoolean("sawActor", sawActor);
        tag.putFloat("confidence", confidence);
        tag.putString("report", reportState.name());
        return tag;
    }

    /** Null for a tag that is missing an id or holds an unreadable value. */
    @Nullable
    public static CrimeObservation load(CompoundTag tag) {
        try {
            return new CrimeObservation(tag.getUUID("id"), tag.getUUID("incident"), tag.getUUID("observer"),
                    tag.hasUUID("suspect") ? tag.getUUID("suspect") : null,
                    ResourceLocation.parse(tag.getString("action")), ResourceLocation.parse(tag.getString("dimension")),
                    BlockPos.of(tag.getLong("pos")), tag.getLong("at"), tag.getLong("expires"),
                    Role.valueOf(tag.getString("role")), tag.getBoolean("sawAct"), tag.getBoolean("heardAct"),
                    tag.getBoolean("sawActor"), tag.getFloat("confidence"), ReportState.valueOf(tag.getString("report")));
        } catch (RuntimeException malformed) {
            return null;
        }
    }
}
