/*
 * The item of a mask style: worn in the head slot, where Masks.isMasked looks for it and
 * MaskClientExtensions draws it.
 */
package dev.selradex.mcacrime.item;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;

/** A mask, worn on the head. */
public class MaskItem extends Item implements Equipable {
    public MaskItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        return EquipmentSlot.HEAD;
    }
}
