/* Plain stand-in for the villager mod (MCA), written from the names McaHandles looks up: the villages of one level, kept in the level's saved data as the mod keeps them. */
package net.conczin.mca.server.world.data;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class VillageManager extends SavedData {
    private final List<Village> villages = new ArrayList<>();

    public static VillageManager get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(VillageManager::new, VillageManager::load), "mca_villages");
    }

    public List<Village> getVillages() { return villages; }
    public void add(Village village) { villages.add(village); }

    /** Villages gain buildings and residents without telling the manager, so it is written on every save. */
    @Override public boolean isDirty() { return true; }

    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        villages.forEach(village -> list.add(village.save()));
        tag.put("villages", list);
        return tag;
    }

    private static VillageManager load(CompoundTag tag, HolderLookup.Provider registries) {
        VillageManager manager = new VillageManager();
        for (Tag village : tag.getList("villages", Tag.TAG_COMPOUND)) manager.villages.add(Village.load((CompoundTag) village));
        return manager;
    }
}
