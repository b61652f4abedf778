/* Plain stand-in for the host (Minecraft), written from the mod's callers: the camera orientation used for billboards. */
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public Quaternionf cameraOrientation() { return new Quaternionf(); }
}
