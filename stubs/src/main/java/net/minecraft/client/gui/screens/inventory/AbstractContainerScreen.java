/* Plain stand-in for the host (Minecraft), written from the mod's callers: a screen over a container menu that draws its background, widgets, slot items (numbered) and the carried stack, and title; a click on a slot goes to the server's menu; standInClick also clicks a slot by number or item name. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97728_ = 8;
    protected int f_97729_ = 6;
    protected int f_97731_ = 73;
    protected final T f_97732_;
    protected int f_97735_;
    protected int f_97736_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
    }

    public T getMenu() { return f_97732_; }

    protected void init() {
        f_97735_ = (width - f_97726_) / 2;
        f_97736_ = (height - f_97727_) / 2;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
        for (Slot slot : f_97732_.f_38839_) {
            int drawn = graphics.drawn.size();
            graphics.renderItem(slot.m_7993_(), f_97735_ + slot.f_40220_, f_97736_ + slot.f_40221_);
            if (graphics.drawn.size() > drawn) graphics.drawn.set(drawn, slot.index + ": " + graphics.drawn.get(drawn));
        }
        int drawn = graphics.drawn.size();
        graphics.renderItem(f_97732_.getCarried(), mouseX, mouseY);
        if (graphics.drawn.size() > drawn) graphics.drawn.set(drawn, "carried: " + graphics.drawn.get(drawn));
        m_280003_(graphics, mouseX, mouseY);
    }

    /** A click that no widget takes goes to the slot under the mouse: a pick-up, or with shift held a quick move. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        for (Slot slot : f_97732_.f_38839_) {
            if (slot.isActive() && m_6774_(slot.f_40220_, slot.f_40221_, 16, 16, mouseX, mouseY)) {
                minecraft.gameMode.handleInventoryMouseClick(f_97732_.containerId, slot.index, button,
                        hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP, minecraft.player);
                return true;
            }
        }
        return false;
    }

    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }

    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) { renderBg(graphics, partialTick, mouseX, mouseY); }

    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) { }

    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, title, f_97728_, f_97729_, 0x404040, false);
    }

    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) { }

    protected boolean m_6774_(int x, int y, int width, int height, double mouseX, double mouseY) {
        mouseX -= f_97735_;
        mouseY -= f_97736_;
        return mouseX >= x - 1 && mouseX < x + width + 1 && mouseY >= y - 1 && mouseY < y + height + 1;
    }

    /** Host-internal: left-click the slot of that number, else press a button by label, else left-click the first slot whose item name matches. */
    public boolean standInClick(String label) {
        for (Slot slot : f_97732_.f_38839_) {
            if (String.valueOf(slot.index).equals(label.strip())) return m_6375_(f_97735_ + slot.f_40220_ + 8, f_97736_ + slot.f_40221_ + 8, 0);
        }
        if (super.standInClick(label)) return true;
        for (Slot slot : f_97732_.f_38839_) {
            if (!slot.m_7993_().isEmpty() && slot.m_7993_().getHoverName().getString().equalsIgnoreCase(label.strip())) {
                return m_6375_(f_97735_ + slot.f_40220_ + 8, f_97736_ + slot.f_40221_ + 8, 0);
            }
        }
        return false;
    }
}
