package dev.selradex.mcacrime.api.model;

import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * A scoped, expiring combat exemption, bounded in kinds, participants, dimension and time.
 * Null strings become empty and null sets become empty immutable sets.
 */
public record CombatExemptionDecision(ResourceLocation provider, String scopeId, ResourceLocation dimension,
                                      Set<CombatActKind> kinds, Set<UUID> participants, long expiresAt, String reason) {

    public CombatExemptionDecision {
        scopeId = scopeId == null ? "" : scopeId;
        // Set.copyOf gives an immutable set that ignores the caller's later changes. It throws on
        // null elements, so a null kind or participant fails construction.
        kinds = kinds == null ? Set.of() : Set.copyOf(kinds);
        participants = participants == null ? Set.of() : Set.copyOf(participants);
        reason = reason == null ? "" : reason;
    }
}
