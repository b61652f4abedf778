/* Plain stand-in for the host (Minecraft), written from the mod's callers: builds a menu for a player (either naming may be implemented). */
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public interface MenuConstructor {
    default AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) { return m_7208_(containerId, inventory, player); }
    default AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) { return createMenu(containerId, inventory, player); }
}
