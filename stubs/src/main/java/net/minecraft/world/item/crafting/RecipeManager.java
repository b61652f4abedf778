/* Plain stand-in for the host (Minecraft), written from the mod's callers: the loaded recipes by id (the stand-in loads none; host-internal add). */
package net.minecraft.world.item.crafting;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<?>> byId = new HashMap<>();

    public void add(RecipeHolder<?> recipe) { byId.put(recipe.id(), recipe); }
    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
}
