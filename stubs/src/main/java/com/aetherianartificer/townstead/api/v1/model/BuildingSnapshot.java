/* Plain stand-in for Townstead, written from the names TownsteadV1Binding looks up: one building read: its village, id, type, tier, size, centre and box. */
package com.aetherianartificer.townstead.api.v1.model;

import net.conczin.mca.server.world.data.Building;
import net.minecraft.core.BlockPos;

public record BuildingSnapshot(VillageId village, int id, String type, String family, int tier, int size,
                               BlockPos center, BlockPos min, BlockPos max, boolean complete) {
    public static BuildingSnapshot of(VillageId village, int id, Building building) {
        BlockPos a = building.getPos0(), b = building.getPos1();
        BlockPos min = new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
        BlockPos max = new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
        int size = (max.getX() - min.getX() + 1) * (max.getY() - min.getY() + 1) * (max.getZ() - min.getZ() + 1);
        BlockPos center = new BlockPos((min.getX() + max.getX()) / 2, (min.getY() + max.getY()) / 2, (min.getZ() + max.getZ()) / 2);
        // This stub sets family to the same string as type, tier to 1 and complete to true for
        // every building.
        return new BuildingSnapshot(village, id, building.getType(), building.getType(), 1, size, center, min, max, true);
    }

    public boolean contains(BlockPos p) {
        return p.getX() >= min.getX() && p.getX() <= max.getX() && p.getY() >= min.getY() && p.getY() <= max.getY()
                && p.getZ() >= min.getZ() && p.getZ() <= max.getZ();
    }
}
