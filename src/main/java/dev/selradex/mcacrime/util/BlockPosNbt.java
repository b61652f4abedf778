/*
 * A block position as a {x,y,z} compound tag, for the saved stores that keep positions in lists and
 * under named keys (the host's own helper writes an int array instead).
 */
package dev.selradex.mcacrime.util;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/**
 * Reads and writes a {@link BlockPos} as a compound tag.
 */
public final class BlockPosNbt {

    private BlockPosNbt() {
    }

    public static CompoundTag write(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("x", pos.getX());
        tag.putInt("y", pos.getY());
        tag.putInt("z", pos.getZ());
        return tag;
    }

    public static BlockPos read(CompoundTag tag) {
        return new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
    }

    /** The position stored under {@code key} of {@code parent}. */
    public static BlockPos read(CompoundTag parent, String key) {
        return read(parent.getCompound(key));
    }
}
