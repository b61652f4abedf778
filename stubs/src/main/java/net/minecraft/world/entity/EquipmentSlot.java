/* Plain stand-in for the host (Minecraft), written from the mod's callers: the hand and armour slots of a living entity. */
package net.minecraft.world.entity;

import net.minecraft.util.StringRepresentable;

public enum EquipmentSlot implements StringRepresentable {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD;

    @Override public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
}
