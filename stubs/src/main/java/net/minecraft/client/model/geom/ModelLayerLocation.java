/* Plain stand-in for the host (Minecraft), written from the mod's callers: names a baked model layer. */
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
}
