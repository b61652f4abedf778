/*
 * The armour model drawn for a mask's wearer. prepForRender picks the style from the worn stack and
 * copies the head pose of the wearer's own model; the render then draws only the head: the original
 * texture for an undyed mask, or the dyed base tinted with the stored colour plus the untinted detail
 * overlay for a dyed one. One instance is shared, so it holds only the state of the latest wearer.
 */
package dev.selradex.mcacrime.client.render.mask;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.selradex.mcacrime.item.CrimeItems;
import dev.selradex.mcacrime.item.MaskVariant;
import dev.selradex.mcacrime.mask.MaskColors;

import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Draws a worn mask: original, or tinted base with a detail overlay. */
public class MaskArmorRenderer extends HumanoidModel<LivingEntity> {
    private MaskVariant variant = MaskVariant.CLAY_MASK;
    /** The stored dye colour (0xRRGGBB); empty for an undyed mask. */
    private Optional<Integer> color = Optional.empty();

    public MaskArmorRenderer() {
        super(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR));
    }

    public void prepForRender(LivingEntity wearer, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        variant = CrimeItems.MASKS.entrySet().stream().filter(entry -> stack.is(entry.getValue().get()))
                .map(Map.Entry::getKey).findFirst().orElse(MaskVariant.CLAY_MASK);
        color = MaskColors.storedColor(stack);
        head.copyFrom(original.head);
        hat.copyFrom(original.hat);
        setAllVisible(false);
        head.visible = slot == EquipmentSlot.HEAD;
        hat.visible = slot == EquipmentSlot.HEAD;
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int argb) {
        MultiBufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        if (color.isEmpty()) {
            draw(pose, buffers, MaskArt.original(variant), light, overlay, argb);
            return;
        }
        draw(pose, buffers, MaskArt.dyed(variant), light, overlay, 0xFF000000 | color.get());
        draw(pose, buffers, MaskArt.detail(variant), light, overlay, argb);
    }

    private void draw(PoseStack pose, MultiBufferSource buffers, ResourceLocation texture, int light, int overlay, int argb) {
        super.renderToBuffer(pose, buffers.getBuffer(RenderType.armorCutoutNoCull(texture)), light, overlay, argb);
    }
}
