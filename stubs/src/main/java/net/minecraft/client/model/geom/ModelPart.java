/* Plain stand-in for the host (Minecraft), written from the mod's callers: a model part (no geometry): visibility and a pose copied from another part. */
package net.minecraft.client.model.geom;

public final class ModelPart {
    public boolean visible = true;
    public float x, y, z, xRot, yRot, zRot;

    public void copyFrom(ModelPart other) { x = other.x; y = other.y; z = other.z; xRot = other.xRot; yRot = other.yRot; zRot = other.zRot; }
}
