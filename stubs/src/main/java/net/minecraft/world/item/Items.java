/* Plain stand-in for the host (Minecraft), written from the mod's callers: the vanilla items the mod names, registered under their ids. */
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    /**
     * Only these items and the sixteen dyes are registered here, unlike Minecraft's full list, so
     * any other vanilla id has no item in this stub.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item CHAIN = register("chain", new Item(new Item.Properties()));
    public static final Item BUNDLE = register("bundle", new Item(new Item.Properties().stacksTo(1)));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties().stacksTo(1)));
    public static final Item f_42026_ = CHAIN;
    static final Map<DyeColor, DyeItem> DYES = new EnumMap<>(DyeColor.class);

    static {
        for (DyeColor c : DyeColor.values()) DYES.put(c, register(c.getName() + "_dye", new DyeItem(c, new Item.Properties())));
    }

    private static <T extends Item> T register(String id, T item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
