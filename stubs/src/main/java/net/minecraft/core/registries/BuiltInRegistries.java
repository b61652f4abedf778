/* Plain stand-in for the host (Minecraft), written from the mod's callers: the built-in registries, filled by the stand-in loader's deferred registers. */
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

public class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new LinkedHashMap<>();
    /**
     * The registries are made with no default id, while the game's defaulted registries each name
     * one (air for blocks and items, empty for fluids, pig for entity types).
     */
    public static final DefaultedRegistry<Block> BLOCK = make(Registries.BLOCK);
    public static final DefaultedRegistry<Fluid> FLUID = make(Registries.FLUID);
    public static final DefaultedRegistry<Item> ITEM = make(Registries.ITEM);
    public static final Registry<MobEffect> MOB_EFFECT = make(Registries.MOB_EFFECT);
    public static final Registry<SoundEvent> SOUND_EVENT = make(Registries.SOUND_EVENT);
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = make(Registries.ENTITY_TYPE);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = make(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = make(Registries.MENU);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = make(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<ResourceLocation> CUSTOM_STAT = make(Registries.CUSTOM_STAT);

    private static <T> MappedRegistry<T> make(ResourceKey<Registry<T>> key) {
        MappedRegistry<T> r = new MappedRegistry<>(key);
        BY_KEY.put(key, r);
        return r;
    }

    // host-internal: the built-in registry named by a registry key (null if there is none)
    public static Registry<?> byKey(ResourceKey<? extends Registry<?>> key) { return BY_KEY.get(key); }
}
