/* Plain stand-in for the host (Forge, older API), written from the mod's callers: block hooks (piston push reaction; null keeps the default). */
package net.minecraftforge.common.extensions;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

public interface IForgeBlock {
    default PushReaction getPistonPushReaction(BlockState state) { return null; }
}
