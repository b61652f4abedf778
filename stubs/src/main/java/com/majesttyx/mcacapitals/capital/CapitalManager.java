/* Plain stand-in for MCA Capitals, written from the names CapitalsBinding looks up: the capitals of each level, found by village. */
package com.majesttyx.mcacapitals.capital;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;

public final class CapitalManager {
    private static final Map<ServerLevel, List<CapitalRecord>> CAPITALS = new WeakHashMap<>();

    private CapitalManager() {}

    public static synchronized void add(ServerLevel level, CapitalRecord record) { CAPITALS.computeIfAbsent(level, l -> new ArrayList<>()).add(record); }

    public static synchronized CapitalRecord getCapitalByVillageId(ServerLevel level, int villageId) {
        for (CapitalRecord record : CAPITALS.getOrDefault(level, List.of())) if (record.getVillageId() == villageId) return record;
        return null;
    }

    public static synchronized List<CapitalRecord> getAllCapitalRecords() {
        List<CapitalRecord> all = new ArrayList<>();
        CAPITALS.values().forEach(all::addAll);
        return all;
    }
}
