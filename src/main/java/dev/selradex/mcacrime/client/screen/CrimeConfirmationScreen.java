/*
 * The confirm-or-cancel step in front of an action that is about to be sent: it names the action,
 * its subject and whether it is lawful. Confirm runs the action and returns to the screen that
 * asked; cancel only returns.
 */
package dev.selradex.mcacrime.client.screen;

import dev.selradex.mcacrime.action.ActionLegality;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Asks the player to confirm an action before it is sent. */
public class CrimeConfirmationScreen extends Screen {
    private static final int PANEL_W = 220;
    private static final int PANEL_H = 96;

    private final Screen parent;
    private final Component subject;
    private final ActionLegality legality;
    private final Runnable onConfirm;

    public CrimeConfirmationScreen(Screen parent, Component title, Component subject, ActionLegality legality,
            Runnable onConfirm) {
        super(title);
        this.parent = parent;
        this.subject = subject;
        this.legality = legality;
        this.onConfirm = onConfirm;
    }

    @Override
    protected void init() {
        int left = (width - PANEL_W) / 2;
        int top = (height - PANEL_H) / 2;
        addRenderableWidget(Button.builder(Component.translatable("gui.mcacrime.confirm"), b -> {
            onConfirm.run();
            onClose();
        }).bounds(left + 10, top + PANEL_H - 28, 95, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(left + PANEL_W - 105, top + PANEL_H - 28, 95, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        int left = (width - PANEL_W) / 2;
        int top = (height - PANEL_H) / 2;
        CrimeSprites.panel(graphics, left, top, PANEL_W, PANEL_H);
        ScreenText.drawFittedCentered(graphics, font, title, left + PANEL_W / 2, top + 8, PANEL_W - 20, 0x404040, false);
        ScreenText.drawFittedCentered(graphics, font, subject, left + PANEL_W / 2, top + 24, PANEL_W - 20, 0x404040, false);
        ScreenText.drawFittedCentered(graphics, font,
                Component.translatable("gui.mcacrime.legality." + legality.name().toLowerCase(Locale.ROOT)),
                left + PANEL_W / 2, top + 40, PANEL_W - 20, legality == ActionLegality.LAWFUL ? 0x2E6B2E : 0x8B1A1A, false);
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
