/* Plain stand-in for the host (Minecraft), written from the mod's callers: the spawn group of an entity type. */
package net.minecraft.world.entity;

import net.minecraft.util.StringRepresentable;

public enum MobCategory implements StringRepresentable {
    MONSTER, CREATURE, AMBIENT, WATER_CREATURE, MISC;

    @Override public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
}
