/* Plain stand-in for the host (Minecraft), written from the mod's callers: draws nothing but records, in order, the text (and item names) drawn inside the scissor. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Draws nothing, unlike vanilla; it only records text.
 */
public class GuiGraphics {
    /** Host-internal: every string drawn, in drawing order. */
    public final List<String> drawn = new ArrayList<>();
    private int clipTop = Integer.MIN_VALUE, clipBottom = Integer.MAX_VALUE;

    private void record(int y, String text) {
        if (!text.isBlank() && y + 9 > clipTop && y < clipBottom) drawn.add(text);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        record(y, text);
        return x + font.width(text);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, Font.plain(text), x, y, color, shadow);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) { drawCenteredString(font, text.getString(), centerX, y, color); }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) { drawString(font, line, x, y, color, false); y += font.lineHeight; }
    }

    /**
     * Empty; vanilla fills this rectangle.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) { }

    /**
     * Sets one clip band; vanilla pushes onto a stack, intersecting the enclosing region, and
     * disableScissor pops just that level.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) { clipTop = y1; clipBottom = y2; }

    public void disableScissor() { clipTop = Integer.MIN_VALUE; clipBottom = Integer.MAX_VALUE; }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) record(y, "<" + stack.getHoverName().getString() + (stack.getCount() > 1 ? " x" + stack.getCount() : "") + ">");
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) { }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) { }
}
