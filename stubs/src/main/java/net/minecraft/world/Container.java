/* Plain stand-in for the host (Minecraft), written from the mod's callers: a numbered set of item slots. */
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Minecraft leaves these abstract; here stillValid always returns true and setChanged does
 * nothing.
 */
public interface Container {
    int getContainerSize();
    ItemStack getItem(int slot);
    ItemStack removeItem(int slot, int count);
    void setItem(int slot, ItemStack stack);
    default void setChanged() {}
    default boolean isEmpty() { for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false; return true; }
    default ItemStack removeItemNoUpdate(int slot) { ItemStack taken = getItem(slot); setItem(slot, ItemStack.EMPTY); return taken; }
    default boolean stillValid(Player player) { return true; }
    default void clearContent() { for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY); }
    default void startOpen(Player player) {}
    default void stopOpen(Player player) {}

    default int m_6643_() { return getContainerSize(); }
}
