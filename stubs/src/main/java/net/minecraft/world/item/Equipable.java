/* Plain stand-in for the host (Minecraft), written from the mod's callers: an item worn in one equipment slot. */
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();
}
