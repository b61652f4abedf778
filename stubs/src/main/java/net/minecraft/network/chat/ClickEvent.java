/* Plain stand-in for the host (Minecraft), written from the mod's callers: what clicking a piece of chat text does. */
package net.minecraft.network.chat;

import net.minecraft.util.StringRepresentable;

public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() { return action; }
    public String getValue() { return value; }
    @Override public boolean equals(Object o) { return o instanceof ClickEvent e && e.action == action && e.value.equals(value); }
    @Override public int hashCode() { return 31 * action.hashCode() + value.hashCode(); }

    public enum Action implements StringRepresentable {
        RUN_COMMAND, SUGGEST_COMMAND
    }
}
