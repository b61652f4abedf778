/* Plain stand-in for the host (Minecraft), written from the mod's callers: a container over a fixed list of stacks. */
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

/**
 * setChanged stays the interface's no-op here, so no listeners are told of changes, unlike
 * Minecraft's SimpleContainer.
 */
public class SimpleContainer implements Container {
    private final List<ItemStack> items;

    public SimpleContainer(int size) { items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY)); }

    @Override public int getContainerSize() { return items.size(); }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }
    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); setChanged(); }
    @Override public ItemStack removeItem(int slot, int count) {
        ItemStack taken = getItem(slot).isEmpty() || count <= 0 ? ItemStack.EMPTY : getItem(slot).split(count);
        if (getItem(slot).isEmpty()) items.set(slot, ItemStack.EMPTY);
        setChanged();
        return taken;
    }
}
