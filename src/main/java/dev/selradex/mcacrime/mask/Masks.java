/*
 * Mask detection: whether a stack is one of the mask items, and whether an entity wears one on its
 * head.
 */
package dev.selradex.mcacrime.mask;

import dev.selradex.mcacrime.item.CrimeItems;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Mask detection on stacks and entities. */
public final class Masks {
    private Masks() {
    }

    /** True for a stack of any mask style; false for the empty stack. */
    public static boolean isMask(ItemStack stack) {
        return !stack.isEmpty() && CrimeItems.MASKS.values().stream().anyMatch(mask -> stack.is(mask.get()));
    }

    /** True while the entity wears a mask in its head slot. */
    public static boolean isMasked(LivingEntity entity) {
        return isMask(entity.getItemBySlot(EquipmentSlot.HEAD));
    }
}
