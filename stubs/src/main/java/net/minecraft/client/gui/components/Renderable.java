/* Plain stand-in for the host (Minecraft), written from the mod's callers: something a screen renders each frame. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
