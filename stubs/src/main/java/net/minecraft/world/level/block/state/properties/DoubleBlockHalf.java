/* Plain stand-in for the host (Minecraft), written from the mod's callers: the two halves of a two-high block. */
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum DoubleBlockHalf implements StringRepresentable {
    UPPER, LOWER;

    @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
