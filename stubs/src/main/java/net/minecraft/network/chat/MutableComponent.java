/* Plain stand-in for the host (Minecraft), written from the mod's callers: the one Component implementation; resolves translations via Language. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    static final int LITERAL = 0, TRANSLATABLE = 1, KEYBIND = 2;
    /** The keys the game binds its own controls to by default; any other binding shows its name. */
    private static final Map<String, String> DEFAULT_KEYS = Map.of("key.use", "Right Button", "key.attack", "Left Button",
            "key.sneak", "Left Shift", "key.inventory", "E");
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    final int kind;
    final String text;
    final String fallback;
    final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(int kind, String text, String fallback, Object[] args) {
        this.kind = kind;
        this.text = text;
        this.fallback = fallback;
        this.args = args;
    }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(kind, text, fallback, args);
        c.siblings.addAll(siblings);
        c.style = style;
        return c;
    }

    public MutableComponent append(String s) { return append(Component.literal(s)); }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent setStyle(Style s) { style = s; return this; }
    public MutableComponent withStyle(Style s) { return setStyle(s.applyTo(style)); }
    public MutableComponent withStyle(UnaryOperator<Style> op) { return setStyle(op.apply(style)); }
    public MutableComponent withStyle(ChatFormatting f) { return setStyle(style.applyFormat(f)); }
    public MutableComponent withStyle(ChatFormatting... fs) {
        for (ChatFormatting f : fs) withStyle(f);
        return this;
    }
    public MutableComponent m_130948_(Style s) { return setStyle(s); }
    public MutableComponent m_130940_(ChatFormatting f) { return withStyle(f); }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(contents());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    private String contents() {
        if (kind == LITERAL) return text;
        Language lang = Language.getInstance();
        // Minecraft looks the bound key up in the client's current key mappings; this stub uses
        // the fixed default table, then the language file.
        if (kind == KEYBIND) return DEFAULT_KEYS.getOrDefault(text, lang.getOrDefault(text, text));
        String pattern = lang.has(text) ? lang.getOrDefault(text, text) : fallback != null ? fallback : text;
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0, last = 0;
        while (m.find()) {
            sb.append(pattern, last, m.start());
            last = m.end();
            String conv = m.group(2);
            if (conv.equals("%")) { sb.append('%'); continue; }
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // Fills %d as well as %s, and leaves a bad or out-of-range placeholder as written;
            // Minecraft accepts only %s, and on any bad placeholder shows the whole pattern
            // unformatted.
            if ((conv.equals("s") || conv.equals("d")) && i >= 0 && i < args.length) {
                Object a = args[i];
                sb.append(a instanceof Component c ? c.getString() : String.valueOf(a));
            } else sb.append(m.group());
        }
        return sb.append(pattern.substring(last)).toString();
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && c.kind == kind && c.text.equals(text) && Objects.equals(c.fallback, fallback)
                && Arrays.equals(c.args, args) && c.siblings.equals(siblings) && c.style.equals(style);
    }
    @Override public int hashCode() { return Objects.hash(kind, text, fallback, Arrays.hashCode(args), siblings, style); }
    @Override public String toString() { return getString(); }
}
