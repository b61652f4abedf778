/*
 * Shows the frisking menu's slots on a panel and turns each click on a filled slot into a transfer
 * request to the server, without moving items locally. Each request carries the session id and the
 * clicked slot's revision from ClientFriskData. The legend key is also built from that data, and
 * closing the screen clears it.
 */
package dev.selradex.mcacrime.client.screen;

import dev.selradex.mcacrime.client.ClientFriskData;
import dev.selradex.mcacrime.menu.FriskingLayout;
import dev.selradex.mcacrime.menu.FriskingMenu;
import dev.selradex.mcacrime.network.CrimeNetwork;
import dev.selradex.mcacrime.network.FriskTransferC2SPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Frisking UI drawn with the panel and well sprites. Left-click on a slot requests the whole
 * stack from the server, right-click requests half of it (at least one item).
 */
public class FriskingScreen extends AbstractContainerScreen<FriskingMenu> {
    public FriskingScreen(FriskingMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = FriskingLayout.WIDTH;
        // The height follows the menu's slot count, so the panel grows with the number of slots.
        this.f_97727_ = FriskingLayout.height(menu.slotCount());
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        // Suppress the generic inventory label.
        this.f_97731_ = Integer.MIN_VALUE;
    }

    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The panel is drawn before the wells so the wells appear on top of it.
        CrimeSprites.panel(graphics, this.f_97735_, this.f_97736_, this.f_97726_, this.f_97727_);
        for (Slot slot : this.f_97732_.f_38839_) {
            // Wells sit one pixel out so the slot item lands on the well interior.
            CrimeSprites.well(graphics, this.f_97735_ + slot.f_40220_ - 1, this.f_97736_ + slot.f_40221_ - 1, FriskingLayout.SLOT, FriskingLayout.SLOT);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        super.m_280003_(graphics, mouseX, mouseY);
        // The legend key is the current kind's message key plus ".legend".
        Component legend = Component.m_237115_(ClientFriskData.kind().messageKey() + ".legend");
        // The legend sits 14 pixels above the panel's bottom edge and uses 0x404040 when DARK_GRAY
        // has no colour value.
        graphics.m_280614_(this.f_96547_, legend, 8, this.f_97727_ - 14,
                ChatFormatting.DARK_GRAY.m_126665_() == null ? 0x404040 : ChatFormatting.DARK_GRAY.m_126665_().intValue(), false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The calls draw in sequence, so this one lies beneath the superclass output and the call
        // after it lies on top.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        Slot hoveredSlot = this.m_97744_(mouseX, mouseY);
        if (hoveredSlot != null) {
            ItemStack stack = hoveredSlot.m_7993_();
            if (!stack.m_41619_()) {
                // On button 1, a stack of 5 asks for 5 / 2 = 2, and a stack of 1 asks for max(1,
                // 0) = 1. Any other button asks for the full 5.
                int amount = button == 1 ? Math.max(1, stack.m_41613_() / 2) : stack.m_41613_();
                CrimeNetwork.sendToServer(new FriskTransferC2SPacket(
                        ClientFriskData.sessionId(), hoveredSlot.f_40219_,
                        ClientFriskData.revision(hoveredSlot.f_40219_), amount));
            }
            // This returns true even for an empty slot, so clicks on any slot never reach the
            // superclass handler.
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * The first slot whose 16x16 area holds the point and whose m_6659_ check passes wins. A null
     * result lets the click fall through to the superclass.
     */
    private Slot m_97744_(double mouseX, double mouseY) {
        for (Slot slot : this.f_97732_.f_38839_) {
            if (this.m_6774_(slot.f_40220_, slot.f_40221_, 16, 16, mouseX, mouseY) && slot.m_6659_()) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public void m_7379_() {
        // The shared client data is cleared before the superclass handling runs.
        ClientFriskData.clear();
        super.m_7379_();
    }
}
