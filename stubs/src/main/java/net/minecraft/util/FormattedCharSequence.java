/* Plain stand-in for the host (Minecraft), written from the mod's callers: a laid-out line of text; getString() gives its plain characters. */
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    String getString();
}
