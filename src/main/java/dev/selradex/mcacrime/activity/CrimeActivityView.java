/*
 * One live activity claim: which entity is reserved, in which dimension, for what kind of crime
 * activity, by which owner, under which claim id, and until when (game time, exclusive).
 */
package dev.selradex.mcacrime.activity;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * A claim that reserves an entity for one crime activity.
 */
public record CrimeActivityView(UUID entity, ResourceLocation dimension, Kind kind, String owner, long claimId,
                                long expiresAt) {

    /** What the entity is reserved for. */
    public enum Kind {
        /** An NPC-crime episode runs with this entity as offender. */
        NPC_CRIME
    }

    public boolean active(long now) {
        return now < expiresAt;
    }
}
