/* Plain stand-in for the host (Minecraft), written from the mod's callers: what using an item on a filled cauldron does. */
package net.minecraft.core.cauldron;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface CauldronInteraction {
    InteractionMap WATER = new InteractionMap("water", new HashMap<>());
    CauldronInteraction DYED_ITEM = (state, level, pos, player, hand, stack) -> {
        if (!stack.has(DataComponents.DYED_COLOR)) return InteractionResult.PASS;
        // Only strips the dye colour; the game's version also lowers the cauldron's water level
        // and counts a stat.
        stack.remove(DataComponents.DYED_COLOR);
        return InteractionResult.SUCCESS;
    };

    InteractionResult interact(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack stack);

    record InteractionMap(String name, Map<Item, CauldronInteraction> map) {
    }
}
