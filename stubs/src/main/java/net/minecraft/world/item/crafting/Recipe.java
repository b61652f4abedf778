/* Plain stand-in for the host (Minecraft), written from the mod's callers: a recipe's inputs and result. */
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public interface Recipe<T> {
    default NonNullList<Ingredient> getIngredients() { return NonNullList.create(); }
    ItemStack getResultItem(HolderLookup.Provider registries);
}
