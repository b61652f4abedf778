/* Plain stand-in for the host (Minecraft), written from the mod's callers: a quarter-turn rotation of a block about the vertical axis. */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Direction rotate(Direction d) {
        if (d == Direction.UP || d == Direction.DOWN) return d;
        for (int i = 0; i < ordinal(); i++) d = d.getClockWise();
        return d;
    }
    public Direction m_55954_(Direction d) { return rotate(d); }
}
