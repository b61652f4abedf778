/* Plain stand-in for the host (Minecraft), written from the mod's callers: a recipe with its id. */
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
}
