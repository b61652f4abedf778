/* Plain stand-in for the host (Minecraft), written from the mod's callers: a named menu factory (either naming may be implemented). */
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    default Component getDisplayName() { return m_5446_(); }
    default Component m_5446_() { return getDisplayName(); }
}
