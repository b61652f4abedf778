/*
 * In-memory claims (server thread) that reserve an entity for one crime activity, so two systems
 * never drive the same villager at once. A claim lasts a given number of ticks unless its owner
 * renews it; an expired claim no longer counts, and only the owner that took it can release it.
 */
package dev.selradex.mcacrime.activity;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Expiring activity claims by entity.
 */
public final class CrimeActivityRegistry {

    private static final Map<UUID, CrimeActivityView> CLAIMS = new HashMap<>();
    private static long nextClaimId = 1L;

    private CrimeActivityRegistry() {
    }

    /**
     * Takes or renews the entity's claim for {@code ttlTicks}; returns the claim id, or 0 when another
     * owner or kind holds a live claim on it.
     */
    public static long claim(UUID entity, ResourceLocation dimension, CrimeActivityView.Kind kind,
                                          String owner, long now, int ttlTicks) {
        CrimeActivityView held = CLAIMS.get(entity);
        boolean renew = held != null && held.active(now);
        if (renew && (held.kind() != kind || !held.owner().equals(owner))) return 0L;
        long id = renew ? held.claimId() : nextClaimId++;
        CLAIMS.put(entity, new CrimeActivityView(entity, dimension, kind, owner, id, now + ttlTicks));
        return id;
    }

    /** Drops the entity's claim if this owner holds it for this kind. */
    public static void releaseOwned(UUID entity, CrimeActivityView.Kind kind, String owner) {
        CLAIMS.computeIfPresent(entity, (id, held) -> held.kind() == kind && held.owner().equals(owner) ? null : held);
    }

    /** The entity's claim while it is live. */
    public static Optional<CrimeActivityView> activeFor(UUID entity, long now) {
        return Optional.ofNullable(CLAIMS.get(entity)).filter(held -> held.active(now));
    }
}
