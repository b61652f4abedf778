/* Plain stand-in for the host (Minecraft), written from the mod's callers: a recipe slot that accepts any of some items. */
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) { this.items = items; }

    public static Ingredient of(ItemLike... items) { return new Ingredient(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new)); }
    public ItemStack[] getItems() { return items; }
    @Override public boolean test(ItemStack stack) { return Arrays.stream(items).anyMatch(i -> stack.is(i.getItem())); }
}
