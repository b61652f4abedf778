/*
 * Lays out item tooltips in two tiers and holds one process-wide check for whether the detailed
 * tier should show. installExpandedCheck replaces the check, and expanded reads it while treating
 * a failing check as false. Both append overloads write the short line first, then consult that
 * check. So what they add depends on whichever check was installed last.
 */
package dev.selradex.mcacrime.help;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Shared tooltip layout for crime related items: a permanent short line, and
 * detailed lines that only show while the expanded check reports true. Until
 * then a "hold shift" hint stands in for them.
 */
public final class TooltipHelp {
    /**
     * Volatile so that a check installed on one thread is seen by tooltip code running on another.
     * It starts as always-false, so details stay hidden until a check is installed.
     */
    private static volatile BooleanSupplier expanded = () -> false;

    private TooltipHelp() {
    }

    /**
     * Install the Shift-state reader. A null check restores the default, which
     * always reports false.
     */
    public static void installExpandedCheck(@Nullable final BooleanSupplier check) {
        expanded = check == null ? () -> false : check;
    }

    /** @return whether the installed check currently reports Shift. A broken
     *  check never guesses true; it leaves the concise representation in place. */
    public static boolean expanded() {
        try {
            return expanded.getAsBoolean();
        } catch (final RuntimeException unavailable) {
            return false;
        }
    }

    /**
     * Append the short line and, when there are details or a chapter, either the
     * "hold shift" hint or the details followed by the chapter's tooltip hint.
     */
    public static void append(final List<Component> tooltip,
                              final Component shortLine,
                              final List<Component> details,
                              @Nullable final GuideChapter chapter) {
        // The short line is copied before styling, so the caller's component is not recoloured.
        tooltip.add(shortLine.copy().withStyle(ChatFormatting.GRAY));
        // With no details and no chapter there is nothing to expand, so the shift hint is not
        // shown either.
        if (details.isEmpty() && chapter == null) {
            return;
        }
        if (!expanded()) {
            tooltip.add(Component.translatable("mcacrime.tooltip.hold_shift",
                    Component.translatable("mcacrime.tooltip.shift_key"))
                    .withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        // Each detail line is copied before styling, for the same reason as the short line.
        for (final Component line : details) {
            tooltip.add(line.copy().withStyle(ChatFormatting.GRAY));
        }
        if (chapter != null) {
            tooltip.add(chapter.tooltipHint());
        }
    }

    /** Same as the chapter variant, ending with a help topic's tooltip hint
     *  instead. */
    public static void append(final List<Component> tooltip,
                              final Component shortLine,
                              final List<Component> details,
                              @Nullable final CrimeHelpTopic topic) {
        // A bare null as the last argument matches both overloads and does not compile, so callers
        // must cast it to GuideChapter or CrimeHelpTopic.
        tooltip.add(shortLine.copy().withStyle(ChatFormatting.GRAY));
        if (details.isEmpty() && topic == null) {
            return;
        }
        if (!expanded()) {
            tooltip.add(Component.translatable("mcacrime.tooltip.hold_shift",
                    Component.translatable("mcacrime.tooltip.shift_key"))
                    .withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        for (final Component line : details) {
            tooltip.add(line.copy().withStyle(ChatFormatting.GRAY));
        }
        if (topic != null) {
            tooltip.add(topic.tooltipHint());
        }
    }
}
