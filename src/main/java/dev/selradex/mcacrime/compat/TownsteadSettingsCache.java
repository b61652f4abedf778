/*
 * Caches two Townstead readings on the server side under a 600-tick ceiling. Module switches sit
 * in one volatile snapshot, read together on a miss. Political standing sits in a concurrent map
 * keyed by dimension and village. A cached entry is served only while the current game time is at
 * or after its read time and less than CACHE_TICKS later. Otherwise the bridge is queried again,
 * and the invalidate methods let TownsteadInvalidation drop either cache early.
 */
package dev.selradex.mcacrime.compat;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * Cached readings of Townstead's module switches and settlement political
 * standing. Both caches are dropped by {@link TownsteadInvalidation} and are
 * also bounded by a hard staleness ceiling.
 */
public final class TownsteadSettingsCache {

    /** Hard ceiling on staleness, in game ticks. */
    public static final int CACHE_TICKS = 600;

    /**
     * readAt is the overworld game time at which the switch map was built.
     */
    private record Systems(Map<String, Boolean> enabled, long readAt) {}

    private record Politics(TownsteadQueryResult<TownsteadPoliticalView> result, long readAt) {}

    /**
     * Replaced whole rather than mutated, so readers always see one consistent switch map.
     */
    @Nullable
    private static volatile Systems systems;

    /**
     * Keyed by "dimension/villageId" strings built in politics().
     */
    private static final Map<String, Politics> POLITICS = new ConcurrentHashMap<>();

    private TownsteadSettingsCache() {}

    // ---- Module switches ----------------------------------------------------

    /**
     * Whether a Townstead module is switched on, or {@link Optional#empty()}
     * for an id with no known reading.
     */
    public static Optional<Boolean> systemEnabled(@Nullable MinecraftServer server, String system) {
        // An unknown id, an absent server or a missing WORLD_SETTINGS capability all yield empty,
        // because the map is then empty.
        return Optional.ofNullable(systems(server).get(system));
    }

    /** All known module switches, re-read at most once per ceiling. */
    public static Map<String, Boolean> systems(@Nullable MinecraftServer server) {
        if (server == null || !TownsteadBridge.has(TownsteadCapability.WORLD_SETTINGS)) {
            return Map.of();
        }
        // Without an overworld the clock reads 0.
        long now = server.overworld() == null ? 0 : server.overworld().getGameTime();
        Systems cached = systems;
        // The now >= readAt test forces a re-read if the clock has moved backwards. Example: read
        // at tick 1000 is served through tick 1599 and re-read at 1600 or at any tick below 1000.
        if (cached != null && now >= cached.readAt() && now - cached.readAt() < CACHE_TICKS) {
            return cached.enabled();
        }
        Map<String, Boolean> fresh = new LinkedHashMap<>();
        for (String system : TownsteadBridge.systems().orElse(List.of())) {
            // Switches whose reading is unavailable are left out of the map rather than stored as
            // false.
            TownsteadBridge.systemEnabled(system).asOptional().ifPresent(on -> fresh.put(system, on));
        }
        Map<String, Boolean> copy = Map.copyOf(fresh);
        systems = new Systems(copy, now);
        return copy;
    }

    // ---- Settlement politics (cached per village) ---------------------------

    /**
     * A settlement's political standing, cached per dimension and village under
     * the staleness ceiling. Failed readings are not cached.
     */
    public static TownsteadQueryResult<TownsteadPoliticalView> politics(
            @Nullable ServerLevel level, int villageId) {
        if (level == null) return TownsteadQueryResult.unavailable("no level");
        // Example key: a village 7 in a dimension whose location prints as minecraft:overworld
        // becomes "minecraft:overworld/7".
        String key = level.dimension().location() + "/" + villageId;
        long now = level.getGameTime();
        Politics cached = POLITICS.get(key);
        if (cached != null && now >= cached.readAt() && now - cached.readAt() < CACHE_TICKS) {
            return cached.result();
        }
        TownsteadQueryResult<TownsteadPoliticalView> fresh =
                TownsteadBridge.settlementPolitics(level, villageId);
        // A failed reading evicts any older entry so the next call retries at once. Every result
        // for which isFailed is false is cached for the ceiling.
        if (fresh.isFailed()) {
            POLITICS.remove(key);
        } else {
            POLITICS.put(key, new Politics(fresh, now));
        }
        return fresh;
    }

    /** Drops the cached module switches. */
    public static void invalidate() {
        // The next systems() call rebuilds the map from the bridge.
        systems = null;
    }

    /** Drops only the political cache. */
    public static void invalidatePolitics() {
        POLITICS.clear();
    }

    public static void clearAll() {
        systems = null;
        POLITICS.clear();
    }
}
