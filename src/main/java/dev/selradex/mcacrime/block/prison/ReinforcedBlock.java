/*
 * A full block that inherits the piston rule from ReinforcedBlockBehaviour and drops nothing when
 * ReinforcedPolicy.generatedCellBlock reports the loot context as a generated cell block.
 */
package dev.selradex.mcacrime.block.prison;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;

public class ReinforcedBlock extends Block implements ReinforcedBlockBehaviour {
    public ReinforcedBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        // The empty list skips the loot table entirely; any other break falls through to the
        // inherited block drops.
        return ReinforcedPolicy.generatedCellBlock(params)
                ? List.of() : super.m_49635_(state, params);
    }
}
