/* Plain stand-in for the host (Minecraft), written from the mod's callers: a menu of slots a player has open (either naming of a hook may be overridden), its contents sent to the client's copy. */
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

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) { this.menuType = menuType; this.containerId = containerId; }

    public MenuType<?> getType() { return menuType; }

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
    }

    public void clicked(int slotId, int button, ClickType clickType, Player player) { m_150399_(slotId, button, clickType, player); }
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {}
    public boolean clickMenuButton(Player player, int id) { return false; }
    public ItemStack quickMoveStack(Player player, int index) { return m_7648_(player, index); }
    public ItemStack m_7648_(Player player, int index) { return ItemStack.EMPTY; }
    public boolean canDragTo(Slot slot) { return m_5622_(slot); }
    public boolean m_5622_(Slot slot) { return true; }
    public boolean stillValid(Player player) { return m_6875_(player); }
    public boolean m_6875_(Player player) { return true; }
    public void removed(Player player) { m_6877_(player); }
    public void m_6877_(Player player) {}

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
