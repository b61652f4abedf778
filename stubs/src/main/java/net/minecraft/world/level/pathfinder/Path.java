/* Plain stand-in for the host (Minecraft), written from the mod's callers: a computed route to a target and whether it reaches it. */
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Path {
    private final BlockPos target;
    private final boolean reached;

    public Path(BlockPos target, boolean reached) { this.target = target; this.reached = reached; }

    public BlockPos getTarget() { return target; }
    public boolean canReach() { return reached; }
}
