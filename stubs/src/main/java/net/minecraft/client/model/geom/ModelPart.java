/* Plain stand-in for the host (Minecraft), written from the mod's callers: a model part type (no geometry). */
package net.minecraft.client.model.geom;

public final class ModelPart {
}
