/* Plain stand-in for the host (Minecraft), written from the mod's callers: a mirroring of a block across a vertical plane. */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    public Rotation getRotation(Direction d) {
        Direction.Axis axis = d.m_122434_();
        return this == LEFT_RIGHT && axis == Direction.Axis.Z || this == FRONT_BACK && axis == Direction.Axis.X ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
    public Rotation m_54846_(Direction d) { return getRotation(d); }
}
