/* Plain stand-in for the host (Minecraft), written from the mod's callers: reads block states, block entities and fluids, and traces rays through blocks. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor {
    BlockState getBlockState(BlockPos pos);
    BlockEntity getBlockEntity(BlockPos pos);
    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    default BlockState m_8055_(BlockPos pos) { return getBlockState(pos); }
    default BlockEntity m_7702_(BlockPos pos) { return getBlockEntity(pos); }
    default FluidState m_6425_(BlockPos pos) { return getFluidState(pos); }

    /** Walks the blocks along the segment and returns the first collider (or outline) face hit, else a miss at the end. */
    default BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        double len = Math.sqrt(from.distanceToSqr(to));
        int steps = (int) Math.ceil(len * 8) + 1;
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.add(to.subtract(from).scale((double) i / steps));
            BlockPos pos = BlockPos.containing(p);
            if (pos.equals(last)) continue;
            last = pos;
            BlockState state = getBlockState(pos);
            VoxelShape shape = ctx.block == ClipContext.Block.COLLIDER ? state.getCollisionShape(this, pos) : state.getShape(this, pos);
            BlockHitResult hit = shape.clip(from, to, pos);
            if (hit != null) return hit;
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
    }
}
