/*
 * Entity-level soft bridge to the MCA villager mod. No MCA type is compiled against: the villager
 * classes are looked up by name once, and their members are called reflectively. When MCA is not
 * installed every predicate answers false and every lookup is empty.
 */
package dev.selradex.mcacrime.compat;

import java.util.Optional;
import java.util.OptionalInt;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Recognition of MCA villagers and the facts the crime systems read from them.
 */
public final class McaCompat {

    /** MCA's villager entity class. */
    private static final String VILLAGER_CLASS = "net.conczin.mca.entity.VillagerEntityMCA";
    /** MCA's zombie villager entity class. */
    private static final String ZOMBIE_VILLAGER_CLASS = "net.conczin.mca.entity.ZombieVillagerEntityMCA";
    /** The villager's profession id, for example {@code mca:guard}. */
    private static final String PROFESSION_METHOD = "getProfessionId";
    /** The villager's home village id, negative for none. */
    private static final String HOME_VILLAGE_METHOD = "getHomeVillageId";
    /** The villager's own item storage. */
    private static final String INVENTORY_METHOD = "getInventory";
    /** The profession guards have. */
    private static final String GUARD_PROFESSION = "guard";
    /** The profession of villagers living outside the law. */
    private static final String OUTLAW_PROFESSION = "outlaw";

    @Nullable private static final Class<?> VILLAGER = find(VILLAGER_CLASS);
    @Nullable private static final Class<?> ZOMBIE_VILLAGER = find(ZOMBIE_VILLAGER_CLASS);

    private McaCompat() {
    }

    /** Whether MCA is present, so villagers can be told apart at all. */
    public static boolean villagerRecognitionAvailable() {
        return VILLAGER != null;
    }

    public static boolean isMcaVillager(@Nullable Entity entity) {
        return VILLAGER != null && VILLAGER.isInstance(entity);
    }

    /** An MCA zombie villager. */
    public static boolean isMcaVillagerLike(@Nullable Entity entity) {
        return ZOMBIE_VILLAGER != null && ZOMBIE_VILLAGER.isInstance(entity);
    }

    public static boolean isGuard(@Nullable LivingEntity entity) {
        return getProfessionId(entity).map(id -> ProfessionMatcher.matches(id, GUARD_PROFESSION)).orElse(false);
    }

    public static boolean isOutlaw(@Nullable LivingEntity entity) {
        return getProfessionId(entity).map(id -> ProfessionMatcher.matches(id, OUTLAW_PROFESSION)).orElse(false);
    }

    /** Not a child; every entity without an age counts as grown. */
    public static boolean isAdult(LivingEntity entity) {
        return !entity.isBaby();
    }

    public static boolean isVillagerSleeping(@Nullable LivingEntity entity) {
        return isMcaVillager(entity) && entity.isSleeping();
    }

    public static OptionalInt getHomeVillageId(@Nullable LivingEntity entity) {
        Object id = isMcaVillager(entity) ? invoke(entity, HOME_VILLAGE_METHOD) : null;
        return id instanceof Integer village && village >= 0 ? OptionalInt.of(village) : OptionalInt.empty();
    }

    public static Optional<Container> villagerInventory(@Nullable Entity entity) {
        return isMcaVillager(entity) && invoke(entity, INVENTORY_METHOD) instanceof Container inventory
                ? Optional.of(inventory) : Optional.empty();
    }

    /** Stops the entity's path-following before it is moved by force. */
    public static void stopModNavigation(LivingEntity entity) {
        if (entity instanceof Mob mob) {
            mob.getNavigation().stop();
        }
    }

    public static Optional<ResourceLocation> getProfessionId(@Nullable LivingEntity entity) {
        if (!isMcaVillager(entity)) return Optional.empty();
        Object id = invoke(entity, PROFESSION_METHOD);
        return id == null ? Optional.empty() : Optional.ofNullable(ResourceLocation.tryParse(id.toString()));
    }

    @Nullable
    private static Object invoke(Object target, String method) {
        try {
            return target.getClass().getMethod(method).invoke(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    @Nullable
    private static Class<?> find(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException | LinkageError absent) {
            return null;
        }
    }
}
