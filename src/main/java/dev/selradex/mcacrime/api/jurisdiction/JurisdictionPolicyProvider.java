/*
 * Lets an integration map a crime's community to a jurisdiction snapshot and, optionally, map a
 * responder to the community it serves. Only resolve must be implemented, which is why a lambda
 * fits, and callers must handle an empty Optional from either method.
 */
package dev.selradex.mcacrime.api.jurisdiction;

import dev.selradex.mcacrime.api.model.CrimeCommunityKey;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves a jurisdiction snapshot for a crime's community.
 */
@FunctionalInterface
public interface JurisdictionPolicyProvider {

    /**
     * @param server       minecraft server
     * @param communityKey the community key to resolve for
     * @param offenderId   the offender's id, or null when there is none
     */
    Optional<JurisdictionSnapshot> resolve(MinecraftServer server, CrimeCommunityKey communityKey, @Nullable UUID offenderId);

    /**
     * Resolve the jurisdiction community for a responder. Empty by default.
     */
    default Optional<CrimeCommunityKey> jurisdiction(MinecraftServer server, LivingEntity responder) {
        // Without an override, no responder has a jurisdiction.
        return Optional.empty();
    }
}
