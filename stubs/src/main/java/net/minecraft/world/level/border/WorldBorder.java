/* Plain stand-in for the host (Minecraft), written from the mod's callers: the world border (a square around the origin). */
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final double HALF = 2.9999984E7;

    public boolean isWithinBounds(BlockPos pos) { return Math.abs(pos.getX() + 0.5) < HALF && Math.abs(pos.getZ() + 0.5) < HALF; }
}
