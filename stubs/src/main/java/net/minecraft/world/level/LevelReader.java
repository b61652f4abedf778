/* Plain stand-in for the host (Minecraft), written from the mod's callers: a readable level: dimension, heightmap, registries and block collisions. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends BlockGetter, EntityGetter {
    DimensionType dimensionType();
    RegistryAccess registryAccess();

    @Override default int getMinBuildHeight() { return dimensionType().minY(); }
    @Override default int getMaxBuildHeight() { return dimensionType().minY() + dimensionType().height(); }

    default <T> HolderLookup<T> holderLookup(ResourceKey<? extends Registry<? extends T>> key) { return registryAccess().lookupOrThrow(key); }

    /** The y above the highest block of the column that the heightmap kind counts. */
    default int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState s = getBlockState(pos);
            boolean counts = type == Heightmap.Types.WORLD_SURFACE ? !s.isAir()
                    : !s.getCollisionShape(this, pos).isEmpty() || !s.getFluidState().isEmpty();
            if (counts && !(type == Heightmap.Types.MOTION_BLOCKING_NO_LEAVES && s.is(BlockTags.LEAVES))) return y + 1;
        }
        return getMinBuildHeight();
    }

    /** True when no block collision box (and not the entity itself) overlaps the box. */
    default boolean noCollision(Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB b : getBlockState(pos).getCollisionShape(this, pos).toAabbs())
                        if (b.move(x, y, z).intersects(box)) return false;
                }
        return true;
    }
}
