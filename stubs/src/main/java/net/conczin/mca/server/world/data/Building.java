/* Plain stand-in for the villager mod (MCA), written from the names McaHandles looks up: one village building, a type and its two corners. */
package net.conczin.mca.server.world.data;

import net.minecraft.core.BlockPos;

public class Building {
    private final String type;
    private final BlockPos pos0;
    private final BlockPos pos1;

    public Building(String type, BlockPos pos0, BlockPos pos1) { this.type = type; this.pos0 = pos0; this.pos1 = pos1; }

    public String getType() { return type; }
    public BlockPos getPos0() { return pos0; }
    public BlockPos getPos1() { return pos1; }
}
