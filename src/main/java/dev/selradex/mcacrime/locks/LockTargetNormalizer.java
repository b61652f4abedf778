/*
 * Maps a clicked or enrolled block to the one position its lock is keyed by: both halves of a door
 * share the lower half's position.
 */
package dev.selradex.mcacrime.locks;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/** The canonical lock target of a block. */
public final class LockTargetNormalizer {

    private LockTargetNormalizer() {
    }

    public static LockTarget forBlock(ServerLevel level, ResourceLocation dimension, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        boolean upperDoor = state.getBlock() instanceof DoorBlock && state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER;
        return new LockTarget(dimension, (upperDoor ? pos.below() : pos).immutable());
    }
}
