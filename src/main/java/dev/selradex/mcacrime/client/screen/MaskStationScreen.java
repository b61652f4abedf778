/*
 * The mask station's screen: the panel in MaskStationLayout's size, a well under every slot of the
 * menu (inputs, result, inventory and hotbar), the title, and a button per style. A style button
 * picks that recipe in the menu and sends the press to the server's menu, as the game's menus with
 * a list of choices do; the menu does the crafting.
 */
package dev.selradex.mcacrime.client.screen;

import dev.selradex.mcacrime.item.CrimeItems;
import dev.selradex.mcacrime.menu.MaskStationLayout;
import dev.selradex.mcacrime.menu.MaskStationMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** The mask-station GUI. */
public class MaskStationScreen extends AbstractContainerScreen<MaskStationMenu> {
    public MaskStationScreen(MaskStationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = MaskStationLayout.WIDTH;
        this.f_97727_ = MaskStationLayout.HEIGHT;
    }

    @Override
    protected void init() {
        super.init();
        for (int recipe = 0; recipe < MaskStationMenu.RECIPES.size(); recipe++) {
            int id = recipe;
            Component label = new ItemStack(CrimeItems.MASKS.get(MaskStationMenu.RECIPES.get(recipe)).get()).getHoverName();
            addRenderableWidget(Button.builder(label, b -> pick(id)).bounds(this.f_97735_ + MaskStationLayout.STYLES_X,
                    this.f_97736_ + MaskStationLayout.STYLES_Y + recipe * MaskStationLayout.STYLE_HEIGHT,
                    MaskStationLayout.STYLE_WIDTH, MaskStationLayout.STYLE_HEIGHT).build());
        }
    }

    // Picks the style in the client's menu, then hands the press to the server's.
    private void pick(int recipe) {
        if (this.f_97732_.clickMenuButton(this.minecraft.player, recipe)) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.f_97732_.containerId, recipe);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        CrimeSprites.panel(graphics, this.f_97735_, this.f_97736_, this.f_97726_, this.f_97727_);
        for (Slot slot : this.f_97732_.slots) {
            CrimeSprites.well(graphics, this.f_97735_ + slot.x - 1, this.f_97736_ + slot.y - 1, 18, 18);
        }
    }
}
