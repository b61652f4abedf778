/*
 * A temporary holding cell built for one prisoner: where it stands, the blocks it placed (removed
 * again when it is dismantled) and when it was built. Saved with the world data.
 */
package dev.selradex.mcacrime.jail;

import dev.selradex.mcacrime.util.BlockPosNbt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/** One prisoner's holding cell. */
public record HoldingCell(UUID prisoner, BlockPos anchor, ResourceLocation dim, List<BlockPos> placed, long builtAt) {

    public HoldingCell {
        placed = List.copyOf(placed);
    }

    public boolean matchesAnchor(BlockPos pos, ResourceLocation dimension) {
        return anchor.equals(pos) && dim.equals(dimension);
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("prisoner", prisoner);
        tag.put("anchor", BlockPosNbt.write(anchor));
        tag.putString("dim", dim.toString());
        ListTag blocks = new ListTag();
        placed.forEach(pos -> blocks.add(BlockPosNbt.write(pos)));
        tag.put("placed", blocks);
        tag.putLong("builtAt", builtAt);
        return tag;
    }

    static HoldingCell load(CompoundTag tag) {
        List<BlockPos> placed = new ArrayList<>();
        ListTag blocks = tag.getList("placed", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            placed.add(BlockPosNbt.read(blocks.getCompound(i)));
        }
        return new HoldingCell(tag.getUUID("prisoner"), BlockPosNbt.read(tag, "anchor"),
                ResourceLocation.parse(tag.getString("dim")), placed, tag.getLong("builtAt"));
    }
}
