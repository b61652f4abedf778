/* Plain stand-in for the host (Minecraft), written from the mod's callers: a monospaced font (6 px a character, 9 px lines) that measures, cuts and wraps text. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * Every character is 6 px wide here, whereas vanilla adds up each glyph's own advance, so widths,
 * cuts and wraps differ from the game's.
 */
public class Font {
    static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text.length() * CHAR_WIDTH; }
    public int width(FormattedText text) { return width(plain(text)); }
    public int width(FormattedCharSequence text) { return width(plain(text)); }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        String s = plain(text);
        return FormattedText.of(s.substring(0, Math.min(s.length(), Math.max(0, maxWidth) / CHAR_WIDTH)));
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int per = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String para : plain(text).split("\n", -1)) {
            String line = null;
            for (String word : para.split(" ")) {
                if (line != null && line.length() + 1 + word.length() <= per) { line += " " + word; continue; }
                if (line != null) out.add(seq(line));
                for (; word.length() > per; word = word.substring(per)) out.add(seq(word.substring(0, per)));
                line = word;
            }
            out.add(seq(line == null ? "" : line));
        }
        return out;
    }

    /**
     * Draws nothing and just returns x plus the width; vanilla renders the glyphs into the
     * buffers.
     */
    public int drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + width(text);
    }

    static FormattedCharSequence seq(String text) { return Language.getInstance().getVisualOrder(FormattedText.of(text)); }
    static String plain(FormattedText text) { return text.getString(); }
    static String plain(FormattedCharSequence text) { return text.getString(); }

    public enum DisplayMode { NORMAL, SEE_THROUGH }
}
