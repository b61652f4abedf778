/*
 * Per-resident cache of Townstead villager reads, so repeated questions about one villager within a
 * tick do not go back through the reflective binding. Townstead's villager events drop a
 * resident's entry.
 */
package dev.selradex.mcacrime.compat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Cached Townstead villager snapshots, by resident. */
public final class TownsteadSnapshotCache {

    private static final Map<UUID, TownsteadVillagerView> SNAPSHOTS = new ConcurrentHashMap<>();

    private TownsteadSnapshotCache() {
    }

    /** Forgets one resident's snapshot. */
    public static void invalidate(UUID villager) {
        if (villager != null) {
            SNAPSHOTS.remove(villager);
        }
    }
}
