/* Plain stand-in for the host (Minecraft), written from the mod's callers: makes the renderer of an entity type. */
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context { }
}
