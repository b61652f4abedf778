/*
 * Draws a non-interactive heading: the label in bold, vertically centred and fitted to the
 * widget's width, with a one-pixel rule along its bottom edge, and narrates the label as a title.
 * Position and size start at zero, so the owning layout must set them before anything visible is
 * drawn.
 */
package dev.selradex.mcacrime.client.screen.widget;

import dev.selradex.mcacrime.client.screen.CrimeSprites;
import dev.selradex.mcacrime.client.screen.ScreenText;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A small inactive section heading: bold text over a hairline rule. It holds
 * no state beyond its label.
 */
public final class CrimeHeaderWidget extends AbstractWidget {
    public CrimeHeaderWidget(Component label) {
        super(0, 0, 0, 0, label);
        // Marking the widget inactive keeps it from taking clicks like a button.
        this.active = false;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        // Centres the text vertically: with a height of 20 and a line height of 9, ty is getY() +
        // 5 after integer division.
        int ty = getY() + (getHeight() - font.lineHeight) / 2;
        ScreenText.drawFitted(g, font, getMessage().copy().withStyle(s -> s.withBold(true)),
                getX(), ty, getWidth(), 0x646464);
        // The rule sits on the last pixel row inside the bounds, so a height of 20 puts it at
        // getY() + 19.
        int ry = getY() + getHeight() - 1;
        CrimeSprites.rule(g, getX(), ry, getWidth(), 0x40646464);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narration) {
        narration.add(NarratedElementType.TITLE, getMessage());
    }
}
