package dev.selradex.mcacrime.client.render.mask;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Client hook that substitutes {@link MaskArmorRenderer} as the armour model of a mask's wearer.
 * The renderer is created lazily and reused.
 */
public final class MaskClientExtensions implements IClientItemExtensions {

    private MaskArmorRenderer renderer;

    @Override
    public HumanoidModel<?> getHumanoidArmorModel(LivingEntity wearer, ItemStack stack,
                                                  EquipmentSlot slot, HumanoidModel<?> original) {
        // One renderer is shared by every wearer, stack and slot.
        if (renderer == null) {
            renderer = new MaskArmorRenderer();
        }
        // This must run before the return. The shared renderer holds only the state of the most
        // recent call.
        renderer.prepForRender(wearer, stack, slot, original);
        return renderer;
    }
}
