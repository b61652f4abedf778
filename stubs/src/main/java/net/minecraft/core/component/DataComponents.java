/* Plain stand-in for the host (Minecraft), written from the mod's callers: the vanilla item data component types the mod uses. */
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemLore;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<DyedItemColor> DYED_COLOR = register("dyed_color");
    public static final DataComponentType<Component> ITEM_NAME = register("item_name");
    public static final DataComponentType<ItemLore> LORE = register("lore");
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");

    private DataComponents() {}

    private static <T> DataComponentType<T> register(String name) {
        // Types made here keep the default null codec and stream codec, unlike the game's, which
        // build each with its codecs.
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), new DataComponentType<T>() {
            @Override public String toString() { return "minecraft:" + name; }
        });
    }
}
