/* Plain stand-in for the host (Minecraft), written from the mod's callers: a numbered set of item slots. */
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();
    ItemStack getItem(int slot);
    ItemStack removeItem(int slot, int count);
    void setItem(int slot, ItemStack stack);
    default void setChanged() {}
    default void startOpen(Player player) {}
    default void stopOpen(Player player) {}

    default int m_6643_() { return getContainerSize(); }
}
