/*
 * Turns Townstead change notifications into cache drops and keeps diagnostics about them. Each
 * notification method first rejects input it cannot key on, then bumps its event counter and drops
 * the matching cache in TownsteadSnapshotCache, TownsteadBuildingIndex or TownsteadSettingsCache.
 * Building notifications also record a lifecycle fact in a bounded, lock-guarded map, which
 * lifecycle() reads back. clearAll() and describe() reset and report the map and the counters,
 * which all callers share as static state for the session.
 */
package dev.selradex.mcacrime.compat;

import dev.selradex.mcacrime.restraint.RestraintSyncService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Receives Townstead change notifications and drops the matching cache
 * entries: villager changes drop that resident's snapshot and rig, building
 * changes drop that village's building index, village changes drop that
 * dimension's village list, settings changes drop the module-switch cache and
 * political changes drop the politics cache.
 *
 * <p>It also remembers a bounded number of recent building lifecycle facts and
 * counts the events received this session.
 */
public final class TownsteadInvalidation {

    /** Recent building lifecycle facts remembered per (dimension, village, building). */
    private static final int MAX_LIFECYCLE = 1024;

    /**
     * A building lifecycle fact: what last happened, at which game time, and
     * whether the building had been seen to be removed before being established again.
     */
    public record Lifecycle(String kind, long gameTime, boolean reused) {}

    /**
     * Identifies one building; record equality makes two keys with the same dimension, village id
     * and building id hit the same map entry.
     */
    private record BuildingKey(ResourceLocation dimension, int villageId, int buildingId) {}

    /** Bounded, oldest-evicted record of building facts. */
    private static final Map<BuildingKey, Lifecycle> LIFECYCLE = new LinkedHashMap<>();

    /**
     * Counters are atomics so notifications from any thread can bump them without taking the
     * LIFECYCLE lock; they only grow until clearAll().
     */
    private static final AtomicLong VILLAGER_EVENTS = new AtomicLong();
    private static final AtomicLong BUILDING_EVENTS = new AtomicLong();
    private static final AtomicLong VILLAGE_EVENTS = new AtomicLong();
    private static final AtomicLong SETTINGS_EVENTS = new AtomicLong();
    private static final AtomicLong POLITICAL_EVENTS = new AtomicLong();

    private TownsteadInvalidation() {}

    // ---- Cache discipline: event -> cache drop ------------------------------

    /** A resident changed in some state the snapshot caches. */
    public static void villagerChanged(@Nullable UUID villager, String kind) {
        // A null resident is dropped before counting, so the counter only reflects notifications
        // that actually invalidated something.
        if (villager == null) return;
        VILLAGER_EVENTS.incrementAndGet();
        TownsteadSnapshotCache.invalidate(villager);
        // The resident's restraint rig may depend on the changed state as well.
        RestraintSyncService.rigMayHaveChanged(villager);
    }

    /** A building changed in some village. */
    public static void buildingChanged(@Nullable ResourceLocation dimension, int villageId, int buildingId,
                                       String kind, long gameTime) {
        // Negative village ids are rejected, but the building id is not checked, so any int,
        // including negatives, is used as a key.
        if (dimension == null || villageId < 0) return;
        BUILDING_EVENTS.incrementAndGet();
        TownsteadBuildingIndex.invalidate(dimension, villageId);
        synchronized (LIFECYCLE) {
            BuildingKey key = new BuildingKey(dimension, villageId, buildingId);
            // Removing rather than reading the old fact makes the later put re-insert the key at
            // the end of the insertion order. The map therefore evicts the building touched
            // longest ago, not the one first seen.
            Lifecycle previous = LIFECYCLE.remove(key);
            // A building counts as reused once a removal was followed by an establishment;
            // the flag then sticks to the building's later facts.
            boolean reused = "established".equals(kind)
                    && previous != null && "removed".equals(previous.kind());
            // Evicts the oldest entry when the map is full. If the key was already present, the
            // remove above has dropped the size to 1023, so nothing is evicted. Example: with 1024
            // distinct buildings held, a 1025th new building evicts the first-inserted one.
            if (LIFECYCLE.size() >= MAX_LIFECYCLE) {
                LIFECYCLE.remove(LIFECYCLE.keySet().iterator().next());
            }
            // Once set, reused carries over to later facts. Example: "removed", then "established"
            // gives reused=true, and a following "updated" keeps true because previous.reused() is
            // true.
            LIFECYCLE.put(key, new Lifecycle(kind, gameTime,
                    reused || (previous != null && previous.reused())));
        }
    }

    /** A village changed in some dimension. */
    public static void villageChanged(@Nullable ResourceLocation dimension, int villageId, String kind) {
        if (dimension == null || villageId < 0) return;
        VILLAGE_EVENTS.incrementAndGet();
        TownsteadBuildingIndex.invalidateVillageList(dimension);
    }

    /** One or more Townstead module switches flipped. */
    public static void settingsChanged(Set<String> systemsOn, Set<String> systemsOff) {
        // The on/off sets are not consulted; the whole module-switch cache is dropped regardless
        // of which switches flipped.
        SETTINGS_EVENTS.incrementAndGet();
        TownsteadSettingsCache.invalidate();
    }

    /** A settlement's political standing changed; cached readings go stale. */
    public static void politicsChanged(String kind) {
        POLITICAL_EVENTS.incrementAndGet();
        TownsteadSettingsCache.invalidatePolitics();
    }

    // ---- Diagnostics --------------------------------------------------------

    /** The last recorded lifecycle fact for a building, if any. */
    public static Optional<Lifecycle> lifecycle(@Nullable ResourceLocation dimension, int villageId, int buildingId) {
        // A null dimension can never match a stored key, because buildingChanged never stores one.
        if (dimension == null) return Optional.empty();
        synchronized (LIFECYCLE) {
            return Optional.ofNullable(LIFECYCLE.get(new BuildingKey(dimension, villageId, buildingId)));
        }
    }

    /** Forgets all lifecycle facts and resets the event counters. */
    public static void clearAll() {
        // The map is cleared under its lock, while the counters are reset afterwards one by one
        // outside it.
        synchronized (LIFECYCLE) {
            LIFECYCLE.clear();
        }
        VILLAGER_EVENTS.set(0);
        BUILDING_EVENTS.set(0);
        VILLAGE_EVENTS.set(0);
        SETTINGS_EVENTS.set(0);
        POLITICAL_EVENTS.set(0);
    }

    /** Diagnostic summary lines. */
    public static List<String> describe() {
        List<String> lines = new ArrayList<>();
        int remembered;
        synchronized (LIFECYCLE) {
            // Only the size is read under the lock; the counters are read afterwards without it,
            // so the line is a near-simultaneous reading rather than one atomic snapshot.
            remembered = LIFECYCLE.size();
        }
        lines.add("events received this session: villager " + VILLAGER_EVENTS.get()
                + ", building " + BUILDING_EVENTS.get() + ", village " + VILLAGE_EVENTS.get()
                + ", settings " + SETTINGS_EVENTS.get() + ", political " + POLITICAL_EVENTS.get()
                + "; building lifecycle facts remembered: " + remembered);
        return lines;
    }
}
