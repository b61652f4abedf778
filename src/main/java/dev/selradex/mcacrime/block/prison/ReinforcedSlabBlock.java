/*
 * Slab variant that takes the shared piston rule from ReinforcedBlockBehaviour but keeps the
 * inherited slab drops, with no generated-cell check.
 */
package dev.selradex.mcacrime.block.prison;

import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class ReinforcedSlabBlock extends SlabBlock implements ReinforcedBlockBehaviour {
    public ReinforcedSlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
