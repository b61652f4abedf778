/* Plain stand-in for the host (Minecraft), written from the mod's callers: draws an entity (the stand-in draws nothing). */
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) { }
}
