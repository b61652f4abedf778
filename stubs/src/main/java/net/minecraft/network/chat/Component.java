/* Plain stand-in for the host (Minecraft), written from the mod's callers: chat text (literal, translatable, keybind) with style and siblings. */
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    Style getStyle();
    List<Component> getSiblings();
    MutableComponent copy();

    /**
     * Returns only the plain string, so style is lost in this stub, unlike Minecraft, whose
     * version keeps the text's styling and visual ordering.
     */
    default FormattedCharSequence getVisualOrderText() {
        String s = getString();
        return () -> s;
    }

    static MutableComponent empty() { return literal(""); }
    static MutableComponent literal(String text) { return new MutableComponent(MutableComponent.LITERAL, text, null, new Object[0]); }
    static MutableComponent translatable(String key) { return translatable(key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(MutableComponent.TRANSLATABLE, key, null, args); }
    static MutableComponent translatableWithFallback(String key, String fallback) { return translatableWithFallback(key, fallback, new Object[0]); }
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) { return new MutableComponent(MutableComponent.TRANSLATABLE, key, fallback, args); }
    static MutableComponent keybind(String name) { return new MutableComponent(MutableComponent.KEYBIND, name, null, new Object[0]); }

    static MutableComponent m_237113_(String text) { return literal(text); }
    static MutableComponent m_237115_(String key) { return translatable(key); }
    static MutableComponent m_237110_(String key, Object... args) { return translatable(key, args); }
}
