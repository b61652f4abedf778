/* Plain stand-in for the host (Minecraft), written from the mod's callers: immutable text style (colour, bold, underline, click/hover). */
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

public class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);
    public static final Style f_131099_ = EMPTY;

    final ChatFormatting color;
    final Boolean bold;
    final Boolean italic;
    final Boolean underlined;
    final ClickEvent clickEvent;
    final HoverEvent hoverEvent;

    Style(ChatFormatting color, Boolean bold, Boolean italic, Boolean underlined, ClickEvent click, HoverEvent hover) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.clickEvent = click;
        this.hoverEvent = hover;
    }

    public Style withColor(ChatFormatting c) { return new Style(c != null && c.isColor() ? c : null, bold, italic, underlined, clickEvent, hoverEvent); }
    public Style withBold(Boolean b) { return new Style(color, b, italic, underlined, clickEvent, hoverEvent); }
    public Style withItalic(Boolean b) { return new Style(color, bold, b, underlined, clickEvent, hoverEvent); }
    public Style withUnderlined(Boolean b) { return new Style(color, bold, italic, b, clickEvent, hoverEvent); }
    public Style withClickEvent(ClickEvent e) { return new Style(color, bold, italic, underlined, e, hoverEvent); }
    public Style withHoverEvent(HoverEvent e) { return new Style(color, bold, italic, underlined, clickEvent, e); }

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case RESET -> EMPTY;
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case OBFUSCATED, STRIKETHROUGH -> this;
            default -> withColor(f);
        };
    }

    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined, clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }

    public Style m_131140_(ChatFormatting c) { return withColor(c); }
    public Style m_131142_(ClickEvent e) { return withClickEvent(e); }
    public Style m_131144_(HoverEvent e) { return withHoverEvent(e); }
    public Style m_131162_(Boolean b) { return withUnderlined(b); }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && s.color == color && Objects.equals(s.bold, bold) && Objects.equals(s.italic, italic)
                && Objects.equals(s.underlined, underlined) && Objects.equals(s.clickEvent, clickEvent) && Objects.equals(s.hoverEvent, hoverEvent);
    }
    @Override public int hashCode() { return Objects.hash(color, bold, italic, underlined, clickEvent, hoverEvent); }
}
