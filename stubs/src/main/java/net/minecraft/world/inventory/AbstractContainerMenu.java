/* Plain stand-in for the host (Minecraft), written from the mod's callers: a menu of slots a player has open (either naming of a hook may be overridden), its contents sent to the client's copy; slot clicks pick up, put down and shift-click as the game's do. */
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final NonNullList<Slot> f_38839_ = slots;
    @Nullable private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) { this.menuType = menuType; this.containerId = containerId; }

    public MenuType<?> getType() { return menuType; }
    /** The stack on the player's cursor. */
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }

    protected Slot addSlot(Slot slot) { return m_38897_(slot); }
    protected Slot m_38897_(Slot slot) { slot.index = slot.f_40219_ = slots.size(); slots.add(slot); return slot; }

    /** Sends the slots' contents to the one client's copy of this menu, as the game's slot packets do. */
    public void broadcastChanges() {
        Minecraft mc = Minecraft.getInstance();
        Player owner = mc.player == null ? null : ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayer(mc.player.getUUID());
        if (owner != null && owner.containerMenu == this && mc.screen instanceof AbstractContainerScreen<?> screen
                && screen.getMenu().containerId == containerId)
            for (int i = 0; i < Math.min(slots.size(), screen.getMenu().slots.size()); i++)
                screen.getMenu().slots.get(i).set(slots.get(i).getItem().copy());
        if (owner != null && owner.containerMenu == this && mc.screen instanceof AbstractContainerScreen<?> screen
                && screen.getMenu().containerId == containerId) screen.getMenu().setCarried(carried.copy());
    }

    public void clicked(int slotId, int button, ClickType clickType, Player player) { m_150399_(slotId, button, clickType, player); }
    /** A left click (button 0) takes or puts the whole stack, a right click half of it or one item; a shift-click moves the stack by quickMoveStack. */
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack here = slot.getItem();
        if (clickType == ClickType.QUICK_MOVE) {
            if (!slot.mayPickup(player)) return;
            for (ItemStack moved = quickMoveStack(player, slotId); !moved.isEmpty() && slot.getItem().getItem() == moved.getItem(); )
                moved = quickMoveStack(player, slotId);
        } else if (clickType == ClickType.PICKUP && here.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) slot.set(carried.split(button == 0 ? carried.getCount() : 1));
        } else if (clickType == ClickType.PICKUP && carried.isEmpty()) {
            if (!slot.mayPickup(player)) return;
            carried = slot.remove(button == 0 ? here.getCount() : (here.getCount() + 1) / 2);
            slot.onTake(player, carried);
        } else if (clickType == ClickType.PICKUP && slot.mayPlace(carried)) {
            if (!ItemStack.isSameItemSameComponents(here, carried)) {
                slot.set(carried);
                carried = here;
            } else here.grow(carried.split(Math.min(button == 0 ? carried.getCount() : 1, here.getMaxStackSize() - here.getCount())).getCount());
        } else if (clickType == ClickType.PICKUP && ItemStack.isSameItemSameComponents(here, carried) && slot.mayPickup(player)
                && carried.getCount() + here.getCount() <= carried.getMaxStackSize()) {
            ItemStack taken = slot.remove(here.getCount());
            carried.grow(taken.getCount());
            slot.onTake(player, taken);
        }
        slot.setChanged();
    }
    public boolean clickMenuButton(Player player, int id) { return false; }
    public ItemStack quickMoveStack(Player player, int index) { return m_7648_(player, index); }
    public ItemStack m_7648_(Player player, int index) { return ItemStack.EMPTY; }
    /** Moves the stack into the slots from {@code from} to {@code to} (backwards if asked): onto like stacks first, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int from, int to, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2; pass++)
            for (int k = 0; k < to - from && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? to - 1 - k : from + k);
                ItemStack there = slot.getItem();
                boolean fits = pass == 0 ? !there.isEmpty() && ItemStack.isSameItemSameComponents(stack, there) : there.isEmpty() && slot.mayPlace(stack);
                int n = fits ? Math.min(stack.getCount(), stack.getMaxStackSize() - there.getCount()) : 0;
                if (n <= 0) continue;
                if (pass == 0) there.grow(n);
                else slot.set(stack.copyWithCount(n));
                stack.shrink(n);
                slot.setChanged();
                moved = true;
            }
        return moved;
    }
    public boolean canDragTo(Slot slot) { return m_5622_(slot); }
    public boolean m_5622_(Slot slot) { return true; }
    public boolean stillValid(Player player) { return m_6875_(player); }
    public boolean m_6875_(Player player) { return true; }
    public void removed(Player player) { m_6877_(player); }
    /** Closing hands the carried stack back to the player's inventory (or drops it). */
    public void m_6877_(Player player) {
        if (!carried.isEmpty() && !player.getInventory().add(carried)) player.drop(carried, false);
        carried = ItemStack.EMPTY;
    }

    public static int m_38918_(@Nullable BlockEntity blockEntity) {
        if (!(blockEntity instanceof Container c) || c.getContainerSize() == 0) return 0;
        float fill = 0; boolean any = false;
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (!s.isEmpty()) { fill += (float) s.getCount() / s.getMaxStackSize(); any = true; }
        }
        return (int) Math.floor(fill / c.getContainerSize() * 14.0F) + (any ? 1 : 0);
    }
}
