/*
 * Stair variant that takes the shared piston rule from ReinforcedBlockBehaviour and passes the
 * base-state supplier unchanged to StairBlock; unlike ReinforcedBlock, it has no generated-cell
 * drop check.
 */
package dev.selradex.mcacrime.block.prison;

import java.util.function.Supplier;

import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class ReinforcedStairBlock extends StairBlock implements ReinforcedBlockBehaviour {
    public ReinforcedStairBlock(Supplier<BlockState> base, BlockBehaviour.Properties properties) {
        super(base, properties);
    }
}
