/* Plain stand-in for the host (Minecraft), written from the mod's callers: the vertical build range of a level. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelHeightAccessor {
    int getMinBuildHeight();
    int getMaxBuildHeight();
    default int m_151558_() { return getMaxBuildHeight(); }
    default boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight(); }
}
