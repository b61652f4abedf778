/* Plain stand-in for the host (Minecraft), written from the mod's callers: the vanilla block tags the mod tests (members are set by the stand-in blocks). */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Declares only these twelve block tags, where the game declares many more. Each is named in the
 * default namespace, as in the game.
 */
public final class BlockTags {
    public static final TagKey<Block> BASE_STONE_NETHER = create("base_stone_nether");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = create("base_stone_overworld");
    public static final TagKey<Block> CAMPFIRES = create("campfires");
    public static final TagKey<Block> DIRT = create("dirt");
    public static final TagKey<Block> FENCES = create("fences");
    public static final TagKey<Block> FIRE = create("fire");
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> NYLIUM = create("nylium");
    public static final TagKey<Block> SAND = create("sand");
    public static final TagKey<Block> SOUL_SPEED_BLOCKS = create("soul_speed_blocks");
    public static final TagKey<Block> TERRACOTTA = create("terracotta");
    public static final TagKey<Block> WALLS = create("walls");
    public static final TagKey<Block> f_13032_ = WALLS;
    public static final TagKey<Block> f_13039_ = FENCES;

    private BlockTags() {}

    private static TagKey<Block> create(String name) { return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name)); }
}
