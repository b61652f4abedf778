/*
 * Registers the mod's block-entity types, each valid for its one block: the gallows base, the
 * guillotine, the cord snare, the bunk and the safe. McaCrime hands the register to the mod bus
 * through register.
 */
package dev.selradex.mcacrime.block.entity;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.block.CrimeBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's block-entity type registrations. */
public final class CrimeBlockEntities {
    /**
     * Every type below is an entry in this register, tied to the block-entity-type registry under
     * the mod namespace.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, McaCrime.MOD_ID);

    /**
     * Each type is built inside a supplier, so the block it is valid for is read with get() only
     * after blocks are registered; Builder.of lists that one block, and build(null) passes no
     * data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GallowsBlockEntity>> GALLOWS =
            BLOCK_ENTITIES.register("gallows", () -> BlockEntityType.Builder.of(GallowsBlockEntity::new,
                    CrimeBlocks.GALLOWS.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GuillotineBlockEntity>> GUILLOTINE =
            BLOCK_ENTITIES.register("guillotine", () -> BlockEntityType.Builder.of(GuillotineBlockEntity::new,
                    CrimeBlocks.GUILLOTINE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CordSnareBlockEntity>> CORD_SNARE =
            BLOCK_ENTITIES.register("cord_snare", () -> BlockEntityType.Builder.of(CordSnareBlockEntity::new,
                    CrimeBlocks.CORD_SNARE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BunkBlockEntity>> BUNK =
            BLOCK_ENTITIES.register("bunk", () -> BlockEntityType.Builder.of(BunkBlockEntity::new,
                    CrimeBlocks.BUNK.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SafeBlockEntity>> SAFE =
            BLOCK_ENTITIES.register("safe", () -> BlockEntityType.Builder.of(SafeBlockEntity::new,
                    CrimeBlocks.SAFE.get()).build(null));

    /**
     * Holds only static registrations; not instantiated.
     */
    private CrimeBlockEntities() {
    }

    public static void register(IEventBus modBus) {
        // The types read their blocks when built, so the block register must be attached to the
        // mod bus as well.
        BLOCK_ENTITIES.register(modBus);
    }
}
