/*
 * The mask station's screen: the panel in MaskStationLayout's size, a well under every slot of the
 * menu (inputs, result, inventory and hotbar) and the title. The menu does the crafting; the screen
 * only draws it.
 */
package dev.selradex.mcacrime.client.screen;

import dev.selradex.mcacrime.menu.MaskStationLayout;
import dev.selradex.mcacrime.menu.MaskStationMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** The mask-station GUI. */
public class MaskStationScreen extends AbstractContainerScreen<MaskStationMenu> {
    public MaskStationScreen(MaskStationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = MaskStationLayout.WIDTH;
        this.f_97727_ = MaskStationLayout.HEIGHT;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        CrimeSprites.panel(graphics, this.f_97735_, this.f_97736_, this.f_97726_, this.f_97727_);
        for (Slot slot : this.f_97732_.slots) {
            CrimeSprites.well(graphics, this.f_97735_ + slot.x - 1, this.f_97736_ + slot.y - 1, 18, 18);
        }
    }
}
