/* Plain stand-in for Townstead, written from the names TownsteadV1Binding looks up: Townstead's view of the villager mod's villages and buildings. */
package com.aetherianartificer.townstead.api.v1;

import com.aetherianartificer.townstead.api.v1.event.BuildingEstablishedEvent;
import com.aetherianartificer.townstead.api.v1.event.BuildingRemovedEvent;
import com.aetherianartificer.townstead.api.v1.model.BuildingSnapshot;
import com.aetherianartificer.townstead.api.v1.model.VillageId;
import com.aetherianartificer.townstead.api.v1.model.VillageSnapshot;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.server.world.data.Building;
import net.conczin.mca.server.world.data.Village;
import net.conczin.mca.server.world.data.VillageManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class VillagesApi {
    public Optional<VillageSnapshot> village(ServerLevel level, int villageId) {
        for (Village village : VillageManager.get(level).getVillages()) if (village.getId() == villageId) return Optional.of(VillageSnapshot.of(level, village));
        return Optional.empty();
    }

    public Optional<VillageSnapshot> nearest(ServerLevel level, BlockPos pos) {
        Village best = null;
        for (Village village : VillageManager.get(level).getVillages())
            if (best == null || village.getCenter().distSqr(pos) < best.getCenter().distSqr(pos)) best = village;
        return best == null ? Optional.empty() : Optional.of(VillageSnapshot.of(level, best));
    }

    public Optional<VillageId> homeOf(Entity entity) {
        return entity instanceof VillagerEntityMCA villager && villager.getHomeVillageId() >= 0
                ? Optional.of(new VillageId(entity.level().dimension().location(), villager.getHomeVillageId())) : Optional.empty();
    }

    public List<VillageSnapshot> all(ServerLevel level) {
        List<VillageSnapshot> out = new ArrayList<>();
        for (Village village : VillageManager.get(level).getVillages()) out.add(VillageSnapshot.of(level, village));
        return out;
    }

    public List<BuildingSnapshot> buildings(MinecraftServer server, VillageId id) {
        List<BuildingSnapshot> out = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels())
            if (level.dimension().location().equals(id.dimension()))
                for (Village village : VillageManager.get(level).getVillages())
                    if (village.getId() == id.villageId())
                        for (int i = 0; i < village.getBuildings().size(); i++) out.add(BuildingSnapshot.of(id, i, village.getBuildings().get(i)));
        return out;
    }

    public Optional<BuildingSnapshot> buildingAt(ServerLevel level, BlockPos pos) {
        for (Village village : VillageManager.get(level).getVillages())
            for (BuildingSnapshot building : buildings(level.getServer(), new VillageId(level.dimension().location(), village.getId())))
                if (building.contains(pos)) return Optional.of(building);
        return Optional.empty();
    }

    /** Host-internal: a building is put up in a village; subscribers hear of it. */
    public void establish(ServerLevel level, Village village, Building building) {
        village.addBuilding(building);
        TownsteadApiV1.get().events().post(new BuildingEstablishedEvent(level, new VillageId(level.dimension().location(), village.getId()), village.getBuildings().size() - 1));
    }

    /** Host-internal: a building is pulled down; subscribers hear of it. */
    public void remove(ServerLevel level, Village village, int buildingId) {
        village.getBuildings().remove(buildingId);
        TownsteadApiV1.get().events().post(new BuildingRemovedEvent(level, new VillageId(level.dimension().location(), village.getId()), buildingId));
    }
}
