/* Plain stand-in for the host (Minecraft), written from the mod's callers: a cooking recipe kind (only tested for with instanceof). */
package net.minecraft.world.item.crafting;

public abstract class AbstractCookingRecipe implements Recipe<Object> {
}
