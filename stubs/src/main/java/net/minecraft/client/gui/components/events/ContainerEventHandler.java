/* Plain stand-in for the host (Minecraft), written from the mod's callers: a GUI element holding child elements and a focused one. */
package net.minecraft.client.gui.components.events;

import java.util.List;

public interface ContainerEventHandler extends GuiEventListener {
    List<? extends GuiEventListener> children();
    GuiEventListener getFocused();
    void setFocused(GuiEventListener focused);
}
