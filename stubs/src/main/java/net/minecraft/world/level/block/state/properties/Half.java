/* Plain stand-in for the host (Minecraft), written from the mod's callers: the half of a stair. */
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum Half implements StringRepresentable {
    TOP, BOTTOM;

    @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
