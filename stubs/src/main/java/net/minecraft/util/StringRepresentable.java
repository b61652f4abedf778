/* Plain stand-in for the host (Minecraft), written from the mod's callers: a value with a serialized (lower-case) name. */
package net.minecraft.util;

import java.util.Locale;

public interface StringRepresentable {
    default String getSerializedName() { return m_7912_(); }
    default String m_7912_() { return this instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : toString(); }
}
