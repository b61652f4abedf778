/*
 * The shared GUI art of the mod's screens, drawn with flat fills: a raised panel with a light top
 * and left edge and a dark bottom and right edge, an inset slot well, and a one-pixel rule.
 */
package dev.selradex.mcacrime.client.screen;

import net.minecraft.client.gui.GuiGraphics;

/** Panel, slot-well and rule art. */
public final class CrimeSprites {
    private static final int PANEL = 0xFFC6C6C6;
    private static final int LIGHT = 0xFFFFFFFF;
    private static final int SHADE = 0xFF555555;
    private static final int WELL = 0xFF8B8B8B;

    private CrimeSprites() {
    }

    /** A raised panel filling the given box. */
    public static void panel(GuiGraphics g, int x, int y, int width, int height) {
        g.fill(x, y, x + width, y + height, SHADE);
        g.fill(x, y, x + width - 1, y + height - 1, LIGHT);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, PANEL);
    }

    /** An inset well, such as the 18x18 frame around a slot. */
    public static void well(GuiGraphics g, int x, int y, int width, int height) {
        g.fill(x, y, x + width, y + height, LIGHT);
        g.fill(x, y, x + width - 1, y + height - 1, SHADE);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, WELL);
    }

    /** A one-pixel horizontal line in the given colour. */
    public static void rule(GuiGraphics g, int x, int y, int width, int argb) {
        g.fill(x, y, x + width, y + 1, argb);
    }
}
