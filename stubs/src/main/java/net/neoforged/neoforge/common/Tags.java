/* Plain stand-in for the host (NeoForge), written from the mod's callers: the shared "c" block tags. */
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Five block tag keys, each built by tag() under namespace "c" in the block registry.
 */
public class Tags {
    public static class Blocks {
        public static final TagKey<Block> STONES = tag("stones");
        public static final TagKey<Block> COBBLESTONES = tag("cobblestones");
        public static final TagKey<Block> END_STONES = tag("end_stones");
        public static final TagKey<Block> NETHERRACKS = tag("netherracks");
        public static final TagKey<Block> SANDSTONE_BLOCKS = tag("sandstone/blocks");

        private static TagKey<Block> tag(String path) { return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", path)); }
    }
}
