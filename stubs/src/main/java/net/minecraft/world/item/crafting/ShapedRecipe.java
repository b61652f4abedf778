/* Plain stand-in for the host (Minecraft), written from the mod's callers: a shaped crafting recipe (row-major ingredients of a given width). */
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class ShapedRecipe implements Recipe<Object> {
    private final int width;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    public ShapedRecipe(int width, NonNullList<Ingredient> ingredients, ItemStack result) { this.width = width; this.ingredients = ingredients; this.result = result; }

    public int getWidth() { return width; }
    @Override public NonNullList<Ingredient> getIngredients() { return ingredients; }
    @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
}
