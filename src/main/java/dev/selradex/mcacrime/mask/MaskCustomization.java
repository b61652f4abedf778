/*
 * The one path that colours a mask stack: a dye sets the stack's dyed colour to the dye's palette
 * colour, which MaskColors reads back as that standard dye.
 */
package dev.selradex.mcacrime.mask;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;

/** Colours mask stacks. */
public final class MaskCustomization {
    private MaskCustomization() {
    }

    /** Tints {@code stack} with {@code dye} and returns it. */
    public static ItemStack tint(ItemStack stack, DyeItem dye) {
        stack.set(DataComponents.DYED_COLOR, new DyedItemColor(dye.getDyeColor().getTextureDiffuseColor() & 0xFFFFFF, true));
        return stack;
    }
}
