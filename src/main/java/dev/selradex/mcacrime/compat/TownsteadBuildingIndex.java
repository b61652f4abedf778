/*
 * Finds the settlement buildings that cover a block position, using a two-level cache in front of
 * an injected Source. Village lists are cached per dimension for 200 ticks, and building lists per
 * dimension and village id for 1200 ticks. buildingsAt reads the village list, keeps the villages
 * whose town range covers the position, fetches each one's buildings and filters them by
 * containment. Both caches are static concurrent maps shared by every caller. An entry is stored
 * only for an answered query, is dropped when the query goes unanswered, and expires by age or
 * when game time runs behind its read tick.
 */
package dev.selradex.mcacrime.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * The building records Townstead exposes under <em>village-scoped</em> queries, indexed so a
 * settlement can be filtered for buildings that cover a position.
 */
public final class TownsteadBuildingIndex {
    /** How long a dimension's village list is cached, in ticks. */
    public static final int VILLAGE_LIST_TICKS = 200;
    /** How long a village's building list is cached, in ticks. */
    public static final int BUILDING_LIST_TICKS = 1200;
    /**
     * The records a settlement exposes.
     *
     * <p>Injected, which keeps this class free of any living Townstead, so it runs and is
     * testable where there is none.</p>
     */
    public interface Source {
        TownsteadQueryResult<List<TownsteadVillageView>> villages(ServerLevel level);

        TownsteadQueryResult<List<TownsteadBuildingView>> buildings(ServerLevel level,
                                                                    int villageId);
    }

    /**
     * The dimension is part of the key, so the same village id in two dimensions is cached as two
     * separate entries.
     */
    private record VillageKey(ResourceLocation dimension, int villageId) {}

    /** A cached bridge answer and the tick it was read at. */
    private record VillageList(List<TownsteadVillageView> villages, long readAt) {}

    /**
     * Holds the whole result object, which buildings() stores only when it is available, so a hit
     * hands back that same result.
     */
    private record Buildings(
            TownsteadQueryResult<List<TownsteadBuildingView>> result, long readAt) {}

    private static final Map<ResourceLocation, VillageList> VILLAGES =
            new ConcurrentHashMap<>();

    private static final Map<VillageKey, Buildings> BUILDINGS =
            new ConcurrentHashMap<>();

    private TownsteadBuildingIndex() {}

    /**
     * The settlement buildings containing a position.
     *
     * <p>Villages are found by their Townstead range. When no range covers the position there
     * is nothing to say, and the answer is empty rather than an error.</p>
     */
    public static TownsteadQueryResult<List<TownsteadBuildingView>> buildingsAt(
            @Nullable ServerLevel level, @Nullable BlockPos pos, Source source) {
        // A missing level or position is reported as unavailable, not as failed.
        if (level == null || pos == null) {
            return TownsteadQueryResult.unavailable("no position");
        }

        TownsteadQueryResult<List<TownsteadVillageView>> villages = villages(level, source);
        List<TownsteadVillageView> inLevel = villages.orElse(null);
        if (inLevel == null) {
            // Keeps the village lookup's failed-versus-unavailable distinction and its
            // description, rather than folding both into one outcome.
            return villages.isFailed()
                    ? TownsteadQueryResult.failed(villages.describe())
                    : TownsteadQueryResult.unavailable(villages.describe());
        }

        List<TownsteadBuildingView> overlapping = new ArrayList<>();
        for (TownsteadVillageView village : inLevel) {
            // A village whose town range does not cover the position is skipped without fetching
            // its buildings, so its building list is neither read nor cached.
            if (!village.inTownRange(pos.getX(), pos.getY(), pos.getZ())) {
                continue;
            }
            TownsteadQueryResult<List<TownsteadBuildingView>> buildings =
                    buildings(level, village.villageId(), source);
            List<TownsteadBuildingView> list = buildings.orElse(null);
            if (list == null) {
                // A FAILED village is not an empty one. Reporting it as AVAILABLE with
                // whatever other villages supplied would be a partial list masquerading as
                // the answer. Fail the whole query.
                return TownsteadQueryResult.failed("village " + village.villageId() + ": "
                        + buildings.describe());
            }
            for (TownsteadBuildingView building : list) {
                if (building.contains(pos.getX(), pos.getY(), pos.getZ())) {
                    overlapping.add(building);
                }
            }
        }
        // When no village range covers the position, the loop adds nothing, so the answer is an
        // available empty list.
        return TownsteadQueryResult.available(List.copyOf(overlapping));
    }

    /**
     * The records one settlement exposes, by village id.
     */
    public static TownsteadQueryResult<List<TownsteadBuildingView>> buildings(
            ServerLevel level, int villageId, Source source) {
        VillageKey key = new VillageKey(level.dimension().location(), villageId);
        // Game time is the only clock here. A hit needs 0 <= now - readAt < 1200; for example,
        // read at 5000 is a hit at 6100 (age 1100) and a miss at 6200 (age 1200).
        long now = level.getGameTime();

        Buildings cached = BUILDINGS.get(key);
        // The now >= readAt test rejects an entry read at a later tick than the current one, which
        // happens when game time runs behind what was cached.
        if (cached != null
                && now >= cached.readAt()
                && now - cached.readAt() < BUILDING_LIST_TICKS) {
            return cached.result();
        }

        TownsteadQueryResult<List<TownsteadBuildingView>> fresh = source.buildings(level, villageId);
        // Only an answered question is remembered.
        //
        // An unanswered one must be asked again: otherwise it would stay in the index for the
        // rest of the building-list TTL.
        if (fresh.isAvailable()) {
            BUILDINGS.put(key, new Buildings(fresh, now));
        } else {
            // Removing the key drops a still-cached older answer too, so the next call asks the
            // source again instead of reusing it.
            BUILDINGS.remove(key);
        }
        return fresh;
    }

    /**
     * The settlements one dimension exposes, cached separately from the buildings, which are
     * held in {@link #BUILDINGS} keyed by village id.
     */
    private static TownsteadQueryResult<List<TownsteadVillageView>> villages(
            ServerLevel level, Source source) {
        ResourceLocation dimension = level.dimension().location();
        long now = level.getGameTime();

        VillageList cached = VILLAGES.get(dimension);
        if (cached != null
                && now >= cached.readAt()
                && now - cached.readAt() < VILLAGE_LIST_TICKS) {
            // Only the list is cached, so a hit is rewrapped as available; a hit at 100 ticks old
            // is served, and at 200 ticks it is read again.
            return TownsteadQueryResult.available(cached.villages());
        }

        TownsteadQueryResult<List<TownsteadVillageView>> fresh = source.villages(level);
        List<TownsteadVillageView> list = fresh.orElse(null);
        // Only an ANSWERED question is remembered; an unanswered one is asked again next time.
        if (list != null) {
            VILLAGES.put(dimension, new VillageList(list, now));
        } else {
            VILLAGES.remove(dimension);
        }
        return fresh;
    }

    /**
     * Also drops the dimension's village list, so the next buildingsAt re-reads the villages as
     * well as this village's buildings.
     */
    public static void invalidate(ResourceLocation dimension, int villageId) {
        BUILDINGS.remove(new VillageKey(dimension, villageId));
        VILLAGES.remove(dimension);
    }

    /** Drops the cached village list of one dimension. */
    public static void invalidateVillageList(ResourceLocation dimension) {
        VILLAGES.remove(dimension);
    }

    /**
     * Drops every entry that has outlived its cache time, or was read after the given tick.
     */
    public static void sweep(long nowTick) {
        // Uses the negation of the hit test in the lookups, so an entry sweep keeps is exactly one
        // a lookup would still serve at that tick.
        BUILDINGS.values().removeIf(
                b -> nowTick < b.readAt() || nowTick - b.readAt() >= BUILDING_LIST_TICKS);
        VILLAGES.values().removeIf(
                v -> nowTick < v.readAt() || nowTick - v.readAt() >= VILLAGE_LIST_TICKS);
    }

    public static void clearAll() {
        BUILDINGS.clear();
        VILLAGES.clear();
    }

    /**
     * Counts building-list entries only; cached village lists are not included.
     */
    public static int size() {
        return BUILDINGS.size();
    }
}
