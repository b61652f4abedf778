/*
 * Maps a block state to its loadable device. First it converts the given position into the device
 * position that the pillory or gallows block class computes from the state, then it asks that
 * block for its load target.
 */
package dev.selradex.mcacrime.command;

import dev.selradex.mcacrime.block.GallowsBlock;
import dev.selradex.mcacrime.block.PilloryBlock;
import dev.selradex.mcacrime.detention.DeviceLoading;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Resolves the loadable device at a block: the pillory or the gallows.
 */
final class DeviceTargets {
    private DeviceTargets() {
    }

    /**
     * The device at {@code pos}, or {@code null} if the block there is neither a
     * pillory nor a gallows, or offers no load target.
     */
    @Nullable
    static DeviceLoading.Device at(Level level, BlockPos pos, BlockState state) {
        if (state.getBlock() instanceof PilloryBlock pillory) {
            // The position is converted with devicePos before loadTarget runs, and a null from
            // loadTarget is returned unchanged.
            return pillory.loadTarget(level, PilloryBlock.devicePos(state, pos));
        }
        if (state.getBlock() instanceof GallowsBlock gallows) {
            return gallows.loadTarget(level, GallowsBlock.devicePos(state, pos));
        }
        return null;
    }
}
