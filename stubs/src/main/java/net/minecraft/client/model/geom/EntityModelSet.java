/* Plain stand-in for the host (Minecraft), written from the mod's callers: bakes model layers (into parts without geometry). */
package net.minecraft.client.model.geom;

public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) { return new ModelPart(); }
}
