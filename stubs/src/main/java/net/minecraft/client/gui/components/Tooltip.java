/* Plain stand-in for the host (Minecraft), written from the mod's callers: a widget's hover text. */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    /** Host-internal: the text shown. */
    public final Component message;

    private Tooltip(Component message) { this.message = message; }

    public static Tooltip create(Component message) { return new Tooltip(message); }
}
