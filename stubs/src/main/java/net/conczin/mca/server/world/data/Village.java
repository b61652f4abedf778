/* Plain stand-in for the villager mod (MCA), written from the names McaHandles looks up: a village with an id, a name, a centre, a bounding box, buildings and residents. */
package net.conczin.mca.server.world.data;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.BlockPos;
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

    public boolean isWithinBorder(BlockPos pos) {
        return pos.getX() >= min.getX() && pos.getX() <= max.getX() && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
    }
}
