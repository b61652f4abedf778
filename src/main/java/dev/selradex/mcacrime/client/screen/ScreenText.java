/*
 * Stateless drawing helpers that keep text inside a box. Single lines are measured against a width
 * and cut with an ellipsis. Multi-line text is wrapped by the font and then capped at the number
 * of lines the height allows, and lines past that cap are dropped without any marker. The
 * line-count and block-height arithmetic is shared, so drawWrappedCentered centres exactly the
 * lines it draws.
 */
package dev.selradex.mcacrime.client.screen;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * Client-side text helpers that truncate or wrap text so it stays inside a given area.
 */
public final class ScreenText {

	private static final String ELLIPSIS = "...";

	private ScreenText() {}

	/**
	 * How many lines of {@code lineHeight}, started every {@code lineStep}, fit in {@code areaHeight}.
	 *
	 * @return zero when not even one line fits
	 */
	public static int maxLinesThatFit(int areaHeight, int lineHeight, int lineStep) {
		// Non-positive line sizes return zero, which also keeps the division below from dividing
		// by zero.
		if (areaHeight < lineHeight || lineHeight <= 0 || lineStep <= 0) {
			return 0;
		}
		// The first line needs a full lineHeight and each later line one lineStep. An 80-pixel
		// area with 9-pixel lines every 11 pixels gives 1 + 71/11 = 7.
		return 1 + (areaHeight - lineHeight) / lineStep;
	}

	/**
	 * Height of {@code lineCount} wrapped lines: the steps between lines plus the height of the last one.
	 */
	public static int wrappedBlockHeight(int lineCount, int lineHeight, int lineStep) {
		if (lineCount <= 0 || lineHeight <= 0) {
			return 0;
		}
		// Seven 9-pixel lines every 11 pixels take 6*11 + 9 = 75 pixels. A negative step is
		// treated as zero.
		return (lineCount - 1) * Math.max(0, lineStep) + lineHeight;
	}

	/** The y at which a centred block of wrapped lines starts, clamped at the top of the area. */
	public static int centeredBlockTop(int areaTop, int areaHeight, int lineCount, int lineHeight, int lineStep) {
		// Only lines that can fit count toward the height, so over-long text is centred as the
		// clipped block it will actually be.
		int visible = Math.min(lineCount, maxLinesThatFit(areaHeight, lineHeight, lineStep));
		int textH = wrappedBlockHeight(visible, lineHeight, lineStep);
		// Continuing the example, a 75-pixel block in an 80-pixel area starts 2 pixels down. A
		// block taller than the area starts at the top rather than above it.
		return areaTop + Math.max(0, (areaHeight - textH) / 2);
	}

	/**
	 * Fit {@code text} to {@code maxWidth} using its rendered width.
	 *
	 * @return the text itself when it fits, or a truncated rendering ending in {@code "..."}; empty
	 *         when {@code maxWidth} is not positive
	 */
	public static FormattedCharSequence fit(Font font, Component text, int maxWidth) {
		if (maxWidth <= 0) {
			return FormattedCharSequence.EMPTY;
		}
		if (font.width(text) <= maxWidth) {
			return text.getVisualOrderText();
		}

		// The ellipsis width is taken out of maxWidth so the cut text plus "..." still fits.
		int ellipsisW = font.width(ELLIPSIS);
		// When the ellipsis alone wouldn't fit, the text is simply cut at maxWidth with no
		// ellipsis.
		if (maxWidth <= ellipsisW) {
			return Language.getInstance().getVisualOrder(font.substrByWidth(text, maxWidth));
		}

		FormattedText cut = font.substrByWidth(text, maxWidth - ellipsisW);
		return Language.getInstance().getVisualOrder(FormattedText.composite(cut, FormattedText.of(ELLIPSIS)));
	}

	/** Draw one line clipped to {@code maxWidth}. Returns whether it had to be clipped. */
	public static boolean drawFitted(GuiGraphics graphics, Font font, Component text, int x, int y, int maxWidth,
			int colour) {
		return drawFitted(graphics, font, text, x, y, maxWidth, colour, false);
	}

	/** Draw one line clipped to {@code maxWidth}, with or without a shadow. */
	public static boolean drawFitted(GuiGraphics graphics, Font font, Component text, int x, int y, int maxWidth,
			int colour, boolean dropShadow) {
		if (maxWidth <= 0) {
			return false;
		}

		// Measuring first lets the return value report truncation. Text that fits is drawn as it
		// is, without going through fit.
		boolean truncated = font.width(text) > maxWidth;
		FormattedCharSequence line = truncated ? fit(font, text, maxWidth) : text.getVisualOrderText();

		graphics.drawString(font, line, x, y, colour, dropShadow);
		return truncated;
	}

	/** Draw one line clipped to {@code maxWidth}, centred on {@code centerX}. */
	public static boolean drawFittedCentered(GuiGraphics graphics, Font font, Component text, int centerX, int y,
			int maxWidth, int colour, boolean dropShadow) {
		if (maxWidth <= 0) {
			return false;
		}

		boolean truncated = font.width(text) > maxWidth;
		FormattedCharSequence line = truncated ? fit(font, text, maxWidth) : text.getVisualOrderText();

		// Centring uses the width of the line actually drawn, so a truncated line stays centred on
		// centerX.
		graphics.drawString(font, line, centerX - font.width(line) / 2, y, colour, dropShadow);
		return truncated;
	}

	/**
	 * Draw wrapped lines that all stay inside the {@code maxHeight}-tall area.
	 *
	 * @return the number of lines drawn
	 */
	public static int drawWrapped(GuiGraphics graphics, Font font, Component text, int x, int y, int maxWidth,
			int maxHeight, int lineStep, int colour, boolean dropShadow) {
		// An area shorter than one font line draws nothing, matching maxLinesThatFit returning
		// zero.
		if (maxWidth <= 0 || maxHeight < font.lineHeight) {
			return 0;
		}

		List<FormattedCharSequence> lines = font.split(text, maxWidth);
		// Lines past what fits vertically are dropped. The first count lines are drawn from y,
		// each one lineStep below the last.
		int count = Math.min(lines.size(), maxLinesThatFit(maxHeight, font.lineHeight, lineStep));

		for (int i = 0; i < count; i++) {
			graphics.drawString(font, lines.get(i), x, y + i * lineStep, colour, dropShadow);
		}
		return count;
	}

	/**
	 * Draw wrapped lines centred on {@code centerX}, the whole block centred in the area below
	 * {@code areaTop} for {@code areaHeight}.
	 *
	 * @return the number of lines drawn
	 */
	public static int drawWrappedCentered(GuiGraphics graphics, Font font, Component text, int centerX, int areaTop,
			int areaHeight, int maxWidth, int lineStep, int colour, boolean dropShadow) {
		if (maxWidth <= 0 || areaHeight < font.lineHeight) {
			return 0;
		}

		List<FormattedCharSequence> lines = font.split(text, maxWidth);
		int count = Math.min(lines.size(), maxLinesThatFit(areaHeight, font.lineHeight, lineStep));
		// Centring is worked out from count, the visible lines, not from all the wrapped lines.
		int startY = centeredBlockTop(areaTop, areaHeight, count, font.lineHeight, lineStep);

		for (int i = 0; i < count; i++) {
			FormattedCharSequence line = lines.get(i);
			graphics.drawString(font, line, centerX - font.width(line) / 2, startY + i * lineStep, colour, dropShadow);
		}
		return count;
	}
}
