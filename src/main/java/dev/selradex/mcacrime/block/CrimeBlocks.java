/*
 * Registers the mod's blocks under the mcacrime namespace: the detention devices, the safe and the
 * mask station, the jail furniture, and the reinforced prison blocks that generated jails are built
 * from. McaCrime hands the register to the mod bus through register.
 */
package dev.selradex.mcacrime.block;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.block.prison.ReinforcedBlock;
import dev.selradex.mcacrime.block.prison.ReinforcedSlabBlock;
import dev.selradex.mcacrime.block.prison.ReinforcedStairBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's block registrations. */
public final class CrimeBlocks {
    /**
     * Every DeferredBlock below is a handle into this register; it resolves to a block only after
     * register has attached the register to the mod bus and registration has run.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(McaCrime.MOD_ID);

    /**
     * The pillory, guillotine and gallows share hardness 2.5 and noOcclusion, since their shapes
     * are partial frames that must not hide neighbouring faces.
     */
    public static final DeferredBlock<PilloryBlock> PILLORY = BLOCKS.registerBlock("pillory",
            PilloryBlock::new, BlockBehaviour.Properties.of().strength(2.5F).noOcclusion());
    public static final DeferredBlock<GuillotineBlock> GUILLOTINE = BLOCKS.registerBlock("guillotine",
            GuillotineBlock::new, BlockBehaviour.Properties.of().strength(2.5F).noOcclusion());
    public static final DeferredBlock<GallowsBlock> GALLOWS = BLOCKS.registerBlock("gallows",
            GallowsBlock::new, BlockBehaviour.Properties.of().strength(2.5F).noOcclusion());
    /**
     * Breaks at hardness 0.5 and has no collision box, so entities pass through the snare's cell
     * instead of standing on it.
     */
    public static final DeferredBlock<CordSnareBlock> CORD_SNARE = BLOCKS.registerBlock("cord_snare",
            CordSnareBlock::new, BlockBehaviour.Properties.of().strength(0.5F).noCollission());
    /**
     * Blast resistance of 1200 against hardness 5 makes explosions unable to remove the safe, and
     * it drops only when mined with the correct tool.
     */
    public static final DeferredBlock<SafeBlock> SAFE = BLOCKS.registerBlock("safe",
            SafeBlock::new, BlockBehaviour.Properties.of().strength(5.0F, 1200.0F).requiresCorrectToolForDrops().noOcclusion());
    public static final DeferredBlock<MaskStationBlock> MASK_STATION = BLOCKS.registerBlock("mask_station",
            MaskStationBlock::new, BlockBehaviour.Properties.of().strength(2.5F).noOcclusion());

    /**
     * The cell door uses the same numbers as the safe, so explosions do not clear it either.
     */
    public static final DeferredBlock<CellDoorBlock> CELL_DOOR = BLOCKS.registerBlock("cell_door",
            CellDoorBlock::new, BlockBehaviour.Properties.of().strength(5.0F, 1200.0F).requiresCorrectToolForDrops().noOcclusion());
    public static final DeferredBlock<BunkBlock> BUNK = BLOCKS.registerBlock("bunk",
            BunkBlock::new, BlockBehaviour.Properties.of().strength(2.0F).noOcclusion());

    /**
     * Each prison block takes a fresh Properties from reinforced(); the builder methods such as
     * noOcclusion change the object they are called on, so a shared instance would carry one
     * block's settings into another.
     */
    public static final DeferredBlock<ReinforcedBlock> REINFORCED_STONE = BLOCKS.registerBlock("reinforced_stone",
            ReinforcedBlock::new, reinforced());
    public static final DeferredBlock<ReinforcedBlock> REINFORCED_SMOOTH_STONE = BLOCKS.registerBlock("reinforced_smooth_stone",
            ReinforcedBlock::new, reinforced());
    public static final DeferredBlock<ReinforcedSlabBlock> REINFORCED_STONE_SLAB = BLOCKS.registerBlock("reinforced_stone_slab",
            ReinforcedSlabBlock::new, reinforced());
    /**
     * Stairs use register with a supplier rather than registerBlock because the stair block also
     * needs a base state; it is passed lazily as REINFORCED_STONE's default state, read only once
     * the stairs are built.
     */
    public static final DeferredBlock<ReinforcedStairBlock> REINFORCED_STONE_STAIRS = BLOCKS.register("reinforced_stone_stairs",
            () -> new ReinforcedStairBlock(() -> REINFORCED_STONE.get().defaultBlockState(), reinforced()));
    /**
     * The bars add noOcclusion so neighbouring faces stay visible through them.
     */
    public static final DeferredBlock<ReinforcedBlock> REINFORCED_BARS = BLOCKS.registerBlock("reinforced_bars",
            ReinforcedBlock::new, reinforced().noOcclusion());
    /**
     * The lamp gives light level 15 in every state.
     */
    public static final DeferredBlock<ReinforcedBlock> REINFORCED_LAMP = BLOCKS.registerBlock("reinforced_lamp",
            ReinforcedBlock::new, reinforced().lightLevel(state -> 15));

    /**
     * Holds only static registrations; not instantiated.
     */
    private CrimeBlocks() {
    }

    /** Prison blocks: as hard to break as they can be while still mineable. */
    private static BlockBehaviour.Properties reinforced() {
        // Hardness 50 and resistance 1200, the values of obsidian.
        return BlockBehaviour.Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops();
    }

    public static void register(IEventBus modBus) {
        // Call once during mod construction, before the registry events fire.
        BLOCKS.register(modBus);
    }
}
