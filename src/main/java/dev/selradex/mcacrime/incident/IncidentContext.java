/*
 * Where an incident happened, and, for a crime against property, the jurisdiction the property
 * lies in, the lock it concerns and the binding revision of that lock.
 */
package dev.selradex.mcacrime.incident;

import dev.selradex.mcacrime.api.model.CrimeCommunityKey;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The place of an incident and the property it touched.
 */
public record IncidentContext(ResourceLocation dimension, BlockPos position, @Nullable CrimeCommunityKey jurisdiction,
                              @Nullable UUID lockId, int bindingRevision) {

    public static IncidentContext at(ResourceLocation dimension, BlockPos position) {
        return new IncidentContext(dimension, position, null, null, 0);
    }

    public IncidentContext withProperty(@Nullable CrimeCommunityKey jurisdiction, @Nullable UUID lockId,
                                        int bindingRevision) {
        return new IncidentContext(dimension, position, jurisdiction, lockId, bindingRevision);
    }
}
