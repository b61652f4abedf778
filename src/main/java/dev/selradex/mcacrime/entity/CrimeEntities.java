/*
 * Registers three entity types under the "mcacrime" namespace through one deferred register, each
 * built from its class's constructor with MobCategory.MISC and its own size and numeric builder
 * settings. The types exist only after register hands the deferred register to the mod event bus,
 * and ChainKnotEntity's position constructor reads CHAIN_KNOT from here.
 */
package dev.selradex.mcacrime.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class CrimeEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "mcacrime");

    public static final RegistryObject<EntityType<SandBottleProjectile>> SAND_BOTTLE = ENTITIES.register(
            "sand_bottle",
            () -> EntityType.Builder.<SandBottleProjectile>m_20704_(SandBottleProjectile::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F)
                    .m_20702_(4)
                    .m_20717_(10)
                    .m_20712_("sand_bottle"));

    /**
     * The padlock and chain knot types pass Integer.MAX_VALUE to m_20717_, where the sand bottle
     * passes 10.
     */
    public static final RegistryObject<EntityType<PadlockEntity>> PADLOCK = ENTITIES.register(
            "padlock",
            () -> EntityType.Builder.<PadlockEntity>m_20704_(PadlockEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20702_(8)
                    .m_20717_(Integer.MAX_VALUE)
                    .m_20712_("padlock"));

    public static final RegistryObject<EntityType<ChainKnotEntity>> CHAIN_KNOT = ENTITIES.register(
            "chain_knot",
            () -> EntityType.Builder.<ChainKnotEntity>m_20704_(ChainKnotEntity::new, MobCategory.MISC)
                    .m_20699_(0.375F, 0.5F)
                    .m_20702_(10)
                    .m_20717_(Integer.MAX_VALUE)
                    .m_20712_("chain_knot"));

    /**
     * Holds only static registrations and is never instantiated.
     */
    private CrimeEntities() {
    }

    /**
     * Must be called with the mod event bus before any of these RegistryObjects is read; until
     * then, calls such as CHAIN_KNOT.get() have no entry to return.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
    }
}
