/* Plain stand-in for the villager mod (MCA), written from the names McaHandles looks up: a village with an id, a name, a centre, a bounding box, buildings and residents, saved with its manager. */
package net.conczin.mca.server.world.data;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class Village {
    private final int id;
    private final String name;
    private final BlockPos center;
    private final BlockPos min;
    private final BlockPos max;
    private final List<Building> buildings = new ArrayList<>();
    private final Set<UUID> residents = new LinkedHashSet<>();

    public Village(int id, String name, BlockPos center, BlockPos min, BlockPos max) {
        this.id = id; this.name = name; this.center = center; this.min = min; this.max = max;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public BlockPos getCenter() { return center; }
    /** A place counts as a village once it has a building. */
    public boolean isVillage() { return !buildings.isEmpty(); }
    public int getPopulation() { return residents.size(); }
    public List<Building> getBuildings() { return buildings; }
    public void addBuilding(Building building) { buildings.add(building); }

    public void addResident(VillagerEntityMCA villager) {
        residents.add(villager.getUUID());
        villager.setHomeVillageId(id);
    }

    public List<Entity> getResidents(ServerLevel level) {
        List<Entity> out = new ArrayList<>();
        for (UUID resident : residents) {
            Entity entity = level.getEntity(resident);
            if (entity != null) out.add(entity);
        }
        return out;
    }

    /** Host-internal: the village as its manager saves it. */
    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", id);
        tag.putString("name", name);
        tag.putLong("center", center.asLong());
        tag.putLong("min", min.asLong());
        tag.putLong("max", max.asLong());
        ListTag list = new ListTag();
        for (Building b : buildings) {
            CompoundTag building = new CompoundTag();
            building.putString("type", b.getType());
            building.putLong("pos0", b.getPos0().asLong());
            building.putLong("pos1", b.getPos1().asLong());
            list.add(building);
        }
        tag.put("buildings", list);
        ListTag ids = new ListTag();
        residents.forEach(resident -> ids.add(NbtUtils.createUUID(resident)));
        tag.put("residents", ids);
        return tag;
    }

    static Village load(CompoundTag tag) {
        Village village = new Village(tag.getInt("id"), tag.getString("name"), BlockPos.of(tag.getLong("center")),
                BlockPos.of(tag.getLong("min")), BlockPos.of(tag.getLong("max")));
        for (Tag t : tag.getList("buildings", Tag.TAG_COMPOUND)) {
            CompoundTag b = (CompoundTag) t;
            village.addBuilding(new Building(b.getString("type"), BlockPos.of(b.getLong("pos0")), BlockPos.of(b.getLong("pos1"))));
        }
        for (Tag resident : tag.getList("residents", Tag.TAG_INT_ARRAY)) village.residents.add(NbtUtils.loadUUID(resident));
        return village;
    }

    public boolean isWithinBorder(BlockPos pos) {
        return pos.getX() >= min.getX() && pos.getX() <= max.getX() && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
    }
}
