/* Plain stand-in for the host (Minecraft), written from the mod's callers: keeps the focused child, moving focus state between children. */
package net.minecraft.client.gui.components.events;

public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    private GuiEventListener focused;

    public GuiEventListener getFocused() { return focused; }

    public void setFocused(GuiEventListener next) {
        if (focused != null && focused != next) focused.setFocused(false);
        focused = next;
        if (next != null) next.setFocused(true);
    }
}
