/* Plain stand-in for the host (Minecraft), written from the mod's callers: the sweet berry bush block type (the mod only tests for it). */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class SweetBerryBushBlock extends Block {
    public SweetBerryBushBlock(BlockBehaviour.Properties properties) { super(properties); }
}
