/*
 * The crime action menu a villager offers the local player, as the server last sent it (kept in
 * ClientActionData): one button per action shown; a blocked one stays inactive with its reason as
 * tooltip. Pressing an action returns to the screen that asked, then sends the choice to the server
 * (whose answer may open a screen of its own).
 */
package dev.selradex.mcacrime.client.screen;

import dev.selradex.mcacrime.network.ActionMenuS2CPacket;
import dev.selradex.mcacrime.network.CrimeNetwork;
import dev.selradex.mcacrime.network.StartActionC2SPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Lists the crime actions offered for one villager. */
public final class ActionMenuScreen extends Screen {
    private static final int PANEL_W = 200;
    private static final int ROW_H = 22;

    private final ActionMenuS2CPacket menu;
    private final Screen parent;

    public ActionMenuScreen(ActionMenuS2CPacket menu, Screen parent) {
        super(Component.translatable("gui.mcacrime.actions.title"));
        this.menu = menu;
        this.parent = parent;
    }

    private int panelHeight() {
        return 34 + Math.max(1, menu.rows().size()) * ROW_H;
    }

    @Override
    protected void init() {
        int left = (width - PANEL_W) / 2;
        int top = (height - panelHeight()) / 2;
        for (int i = 0; i < menu.rows().size(); i++) {
            ActionMenuS2CPacket.Row row = menu.rows().get(i);
            Button button = Button.builder(Component.translatable("mcacrime.action." + row.action().getPath()), b -> {
                onClose();
                CrimeNetwork.sendToServer(new StartActionC2SPacket(menu.target(), row.action()));
            }).bounds(left + 10, top + 24 + i * ROW_H, PANEL_W - 20, 20).build();
            button.active = row.usable();
            if (!row.usable()) {
                button.setTooltip(Tooltip.create(Component.translatable(row.reasonKey())));
            }
            addRenderableWidget(button);
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        int left = (width - PANEL_W) / 2;
        int top = (height - panelHeight()) / 2;
        CrimeSprites.panel(graphics, left, top, PANEL_W, panelHeight());
        ScreenText.drawFittedCentered(graphics, font, title, left + PANEL_W / 2, top + 8, PANEL_W - 20, 0x404040, false);
        if (menu.rows().isEmpty()) {
            ScreenText.drawFittedCentered(graphics, font, Component.translatable("gui.mcacrime.actions.none"),
                    left + PANEL_W / 2, top + 30, PANEL_W - 20, 0x404040, false);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Goes back to the screen that asked. */
    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
