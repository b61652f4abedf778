/* Plain stand-in for the host (Minecraft), written from the mod's callers: the campfire block type (the mod only tests for it). */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CampfireBlock extends BaseEntityBlock {
    public CampfireBlock(BlockBehaviour.Properties properties) { super(properties); }
}
