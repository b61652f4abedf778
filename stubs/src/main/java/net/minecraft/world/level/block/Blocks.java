/* Plain stand-in for the host (Minecraft), written from the mod's callers: the vanilla blocks the mod names, registered under minecraft ids. */
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;

/**
 * Each block here is a plain Block with default properties and lacks the game's strength values
 * and block classes (gravel does not fall, and the tripwire hook is not a hook block), and stone
 * gets only one tag.
 */
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().replaceable().noCollission()));
    public static final Block CALCITE = register("calcite", new Block(Properties.of()));
    public static final Block CLAY = register("clay", new Block(Properties.of()));
    public static final Block DIRT_PATH = register("dirt_path", new Block(Properties.of()));
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block", new Block(Properties.of()));
    public static final Block END_STONE = register("end_stone", new Block(Properties.of()));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of()));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of()));
    public static final Block MUD = register("mud", new Block(Properties.of()));
    public static final Block MYCELIUM = register("mycelium", new Block(Properties.of()));
    public static final Block PACKED_MUD = register("packed_mud", new Block(Properties.of()));
    public static final Block PODZOL = register("podzol", new Block(Properties.of()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of()));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(BlockSetType.OAK, Properties.of().noOcclusion()));
    public static final Block TRIPWIRE_HOOK = register("tripwire_hook", new Block(Properties.of().noCollission()));
    public static final Block f_50016_ = AIR;
    public static final Block f_50266_ = TRIPWIRE_HOOK;

    static { STONE.tags.add(net.minecraft.tags.BlockTags.BASE_STONE_OVERWORLD); }

    private static Block register(String id, Block block) { return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block); }
}
