/* Plain stand-in for the host (Minecraft), written from the mod's callers: the magma block block type (the mod only tests for it). */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class MagmaBlock extends Block {
    public MagmaBlock(BlockBehaviour.Properties properties) { super(properties); }
}
