/* Plain stand-in for the host (Minecraft), written from the mod's callers: one menu slot over a container index. */
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;
    public int index, f_40219_;
    public final int x, y, f_40220_, f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container; this.slot = slot;
        this.x = f_40220_ = x; this.y = f_40221_ = y;
    }

    public int getContainerSlot() { return slot; }
    public ItemStack getItem() { return m_7993_(); }
    public ItemStack m_7993_() { return container.getItem(slot); }
    public boolean hasItem() { return !getItem().isEmpty(); }
    /**
     * Unlike Minecraft's Slot, whose set also calls setChanged after storing the stack, this stub
     * only stores it.
     */
    public void set(ItemStack stack) { container.setItem(slot, stack); }
    /** Takes up to {@code amount} items out of the slot. */
    public ItemStack remove(int amount) { return container.removeItem(slot, amount); }
    public void setChanged() { container.setChanged(); }
    public boolean mayPlace(ItemStack stack) { return m_5857_(stack); }
    public boolean m_5857_(ItemStack stack) { return true; }
    public boolean mayPickup(Player player) { return m_8010_(player); }
    public boolean m_8010_(Player player) { return true; }
    /**
     * Does nothing here, while Minecraft's Slot marks the slot changed when an item is taken.
     */
    public void onTake(Player player, ItemStack stack) {}
    public boolean isActive() { return m_6659_(); }
    public boolean m_6659_() { return true; }
}
