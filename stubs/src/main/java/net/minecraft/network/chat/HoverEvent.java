/* Plain stand-in for the host (Minecraft), written from the mod's callers: what hovering a piece of chat text shows. */
package net.minecraft.network.chat;

import java.util.Objects;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> a) { return a == action ? (T) value : null; }
    @Override public boolean equals(Object o) { return o instanceof HoverEvent e && e.action == action && Objects.equals(e.value, value); }
    @Override public int hashCode() { return Objects.hash(action, value); }

    public static class Action<T> {
        /**
         * Only show_text exists here; Minecraft also defines show_item and show_entity.
         */
        public static final Action<Component> SHOW_TEXT = new Action<>("show_text");
        public static final Action<Component> f_130831_ = SHOW_TEXT;
        private final String name;

        private Action(String name) { this.name = name; }
        @Override public String toString() { return "<action " + name + ">"; }
    }
}
