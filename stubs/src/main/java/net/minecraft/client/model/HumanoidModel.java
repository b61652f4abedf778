/* Plain stand-in for the host (Minecraft), written from the mod's callers: a humanoid model type (no geometry): its head parts, visibility and a render call that draws nothing. */
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
    public final ModelPart head = new ModelPart(), hat = new ModelPart(), body = new ModelPart();

    public HumanoidModel() { }
    public HumanoidModel(ModelPart root) { }

    public void setAllVisible(boolean visible) { head.visible = hat.visible = body.visible = visible; }

    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) { }
}
