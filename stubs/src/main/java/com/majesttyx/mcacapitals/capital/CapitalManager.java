/* Plain stand-in for MCA Capitals, written from the names CapitalsBinding looks up: the capitals of each level, found by village, kept in the level's saved data as the mod keeps them. */
package com.majesttyx.mcacapitals.capital;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class CapitalManager {
    private CapitalManager() {}

    public static synchronized void add(ServerLevel level, CapitalRecord record) { Capitals.of(level).records.add(record); }

    public static synchronized CapitalRecord getCapitalByVillageId(ServerLevel level, int villageId) {
        for (CapitalRecord record : Capitals.of(level).records) if (record.getVillageId() == villageId) return record;
        return null;
    }

    public static synchronized List<CapitalRecord> getAllCapitalRecords() {
        List<CapitalRecord> all = new ArrayList<>();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) server.getAllLevels().forEach(level -> all.addAll(Capitals.of(level).records));
        return all;
    }

    /** The capitals of one level; records change without telling it, so it is written on every save. */
    private static final class Capitals extends SavedData {
        private final List<CapitalRecord> records = new ArrayList<>();

        static Capitals of(ServerLevel level) {
            return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(Capitals::new, Capitals::load), "mcacapitals");
        }

        @Override public boolean isDirty() { return true; }

        @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            records.forEach(record -> list.add(record.save()));
            tag.put("capitals", list);
            return tag;
        }

        private static Capitals load(CompoundTag tag, HolderLookup.Provider registries) {
            Capitals capitals = new Capitals();
            for (Tag record : tag.getList("capitals", Tag.TAG_COMPOUND)) capitals.records.add(CapitalRecord.load((CompoundTag) record));
            return capitals;
        }
    }
}
