/*
 * What a lock is fitted to: a block in a dimension, at the position LockTargetNormalizer gives it.
 * Lock lookups are keyed by it.
 */
package dev.selradex.mcacrime.locks;

import dev.selradex.mcacrime.util.BlockPosNbt;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** The block a lock is fitted to. */
public record LockTarget(ResourceLocation dimension, BlockPos pos) {

    CompoundTag save() {
        CompoundTag tag = BlockPosNbt.write(pos);
        tag.putString("dimension", dimension.toString());
        return tag;
    }

    static LockTarget load(CompoundTag tag) {
        return new LockTarget(ResourceLocation.parse(tag.getString("dimension")), BlockPosNbt.read(tag));
    }
}
