/* Plain stand-in for the host (Minecraft), written from the mod's callers: a clickable widget; drawn as "[label]" (with "(inactive)" and its tooltip when set). */
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public abstract void onPress();

    public void onClick(double mouseX, double mouseY) { onPress(); }

    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        String text = "[" + getMessage().getString() + "]" + (active ? "" : " (inactive)")
                + (tooltip == null ? "" : " - " + tooltip.message.getString());
        graphics.drawCenteredString(Minecraft.getInstance().font, text, getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
    }
}
