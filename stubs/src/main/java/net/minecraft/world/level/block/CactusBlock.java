/* Plain stand-in for the host (Minecraft), written from the mod's callers: the cactus block type (the mod only tests for it). */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CactusBlock extends Block {
    public CactusBlock(BlockBehaviour.Properties properties) { super(properties); }
}
