package dev.selradex.mcacrime.block.prison;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.common.extensions.IForgeBlock;

/**
 * Shared behaviour for every reinforced prison block. While
 * {@link ReinforcedPolicy#resistsPistons} is enabled the block reports
 * {@link PushReaction#BLOCK} so pistons cannot move it; otherwise {@code null}
 * leaves the default push reaction in place.
 */
public interface ReinforcedBlockBehaviour extends IForgeBlock {

    /**
     * The policy is asked on every call, so changing it applies to blocks that are already placed.
     */
    @Nullable
    default PushReaction getPistonPushReaction(BlockState state) {
        // Returning null leaves the default push reaction in place rather than forcing a value.
        return ReinforcedPolicy.resistsPistons() ? PushReaction.BLOCK : null;
    }
}
