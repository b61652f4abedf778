/* Plain stand-in for the host (Minecraft), written from the mod's callers: input and focus hooks of a GUI element (all ignored by default). */
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }
    default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }
    default boolean keyPressed(int key, int scanCode, int modifiers) { return false; }
    default void setFocused(boolean focused) { }
    default boolean isFocused() { return false; }
}
