/* Plain stand-in for the host (Minecraft), written from the mod's callers: block states and UUIDs to and from NBT. */
package net.minecraft.nbt;

import java.util.Map;
import java.util.UUID;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {}

    public static IntArrayTag createUUID(UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public static UUID loadUUID(Tag tag) {
        int[] a = tag instanceof IntArrayTag t ? t.getAsIntArray() : new int[0];
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length + ".");
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        if (!state.getValues().isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet())
                props.putString(e.getKey().getName(), ((Property) e.getKey()).getName((Comparable) e.getValue()));
            tag.put("Properties", props);
        }
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        // An unparsable name gives air here; the game parses the name strictly, so a malformed one
        // throws.
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        Block block = id == null ? null : blocks.get(ResourceKey.create(Registries.BLOCK, id)).map(h -> h.value()).orElse(null);
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        CompoundTag props = tag.getCompound("Properties");
        for (String name : props.getAllKeys()) {
            Property p = block.getStateDefinition().getProperty(name);
            if (p != null) {
                // A value that cannot be read is skipped silently; the game logs a warning for it.
                Comparable v = (Comparable) p.getValue(props.getString(name)).orElse(null);
                if (v != null) state = state.setValue(p, v);
            }
        }
        return state;
    }
}
