/* Plain stand-in for Townstead, written from the names TownsteadV1Binding looks up: one village read: id, name, centre, bounds and counts. */
package com.aetherianartificer.townstead.api.v1.model;

import net.conczin.mca.server.world.data.Village;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public record VillageSnapshot(VillageId id, String name, BlockPos center, BlockPos min, BlockPos max,
                              int residentCount, int loadedResidentCount, int buildingCount, int rangeMargin) {
    /** The town range reaches this far past the village's buildings. */
    public static final int RANGE_MARGIN = 8;

    public static VillageSnapshot of(ServerLevel level, Village village) {
        BlockPos c = village.getCenter();
        int minX = c.getX(), minY = c.getY(), minZ = c.getZ(), maxX = minX, maxY = minY, maxZ = minZ;
        for (var b : village.getBuildings()) {
            for (BlockPos p : new BlockPos[] {b.getPos0(), b.getPos1()}) {
                minX = Math.min(minX, p.getX()); minY = Math.min(minY, p.getY()); minZ = Math.min(minZ, p.getZ());
                maxX = Math.max(maxX, p.getX()); maxY = Math.max(maxY, p.getY()); maxZ = Math.max(maxZ, p.getZ());
            }
        }
        return new VillageSnapshot(new VillageId(level.dimension().location(), village.getId()), village.getName(), c,
                new BlockPos(minX, minY, minZ), new BlockPos(maxX, maxY, maxZ), village.getPopulation(),
                village.getResidents(level).size(), village.getBuildings().size(), RANGE_MARGIN);
    }
}
