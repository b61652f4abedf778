/* Plain stand-in for the host (Minecraft), written from the mod's callers: the powder snow block type (the mod only tests for it). */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class PowderSnowBlock extends Block {
    public PowderSnowBlock(BlockBehaviour.Properties properties) { super(properties); }
}
