/* Plain stand-in for the host (Minecraft), written from the mod's callers: world drawing helpers that draw nothing. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    public static void renderLineBox(PoseStack pose, VertexConsumer lines, AABB box, float r, float g, float b, float a) {
    }
}
