/* Plain stand-in for the host (Minecraft), written from the mod's callers: a writable level: set blocks, schedule fluid and block ticks, level events. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);
    default boolean m_7731_(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags); }
    default void scheduleTick(BlockPos pos, Fluid fluid, int delay) {}
    default void m_186469_(BlockPos pos, Fluid fluid, int delay) { scheduleTick(pos, fluid, delay); }
    default void scheduleTick(BlockPos pos, Block block, int delay) {}
    default void levelEvent(Player player, int type, BlockPos pos, int data) {}
    default void m_5898_(Player player, int type, BlockPos pos, int data) { levelEvent(player, type, pos, data); }
}
