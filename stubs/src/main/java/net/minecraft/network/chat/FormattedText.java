/* Plain stand-in for the host (Minecraft), written from the mod's callers: a piece of text; getString() gives its plain characters. */
package net.minecraft.network.chat;

@FunctionalInterface
public interface FormattedText {
    String getString();

    static FormattedText of(String text) { return () -> text; }

    static FormattedText composite(FormattedText... parts) {
        return () -> {
            StringBuilder sb = new StringBuilder();
            for (FormattedText p : parts) sb.append(p.getString());
            return sb.toString();
        };
    }
}
