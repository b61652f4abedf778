/*
 * Turns a guide chapter into styled chat components and splits them into pages. lines walks the
 * chapter's blocks in order. It hands the block types that need more than one component to step,
 * keybinds, items, diagram and stack. It fills the live rules section from rules, ruleKey and
 * ruleValue through the caller's lookup, which from can build out of a snapshot map. page then
 * cuts the finished list into PAGE_LINES sized slices under a header, with a next-page link, and
 * contents builds the chapter index. Everything is static and keeps no state between calls.
 */
package dev.selradex.mcacrime.help;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.IntPredicate;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Composition of a guide chapter into display lines.
 *
 * <p>A chapter contributes its own authored text, the live values of the rules
 * bound to it, the matching slash commands, and its cross references.
 */
public final class GuideText {

    /** Number of lines on one chat page. */
    public static final int PAGE_LINES = 12;

    /** Config rules that affect each chapter, shown with their live value. */
    public static List<String> rules(final GuideChapter chapter) {
        // This is a switch expression over the enum with no default, so it must cover every
        // constant: adding a chapter fails to compile until it gets a rule list here. The same
        // rule may appear under several chapters, as detention.load_radius does under TRANSPORT
        // and PILLORY.
        return switch (chapter) {
            case FIRST_STEPS -> List.of("crime.detection", "crime.reports",
                    "npc.thieves", "npc.serious", "guard.enabled");
            case LAW -> List.of("crime.detection", "crime.observations",
                    "crime.witness_for_heat", "mask.enabled", "mask.defers_heat");
            case CRIME -> List.of("crime.pvp", "combat.thief_policy", "combat.outlaw_legal",
                    "npc.mugging", "npc.serious", "npc.theft", "npc.violence",
                    "npc.lethal", "npc.kidnapping", "npc.kidnap_players");
            case RESTRAINTS -> List.of("restraints.self_application",
                    "restraints.channel_ticks", "restraints.vulnerability_gates");
            case TRANSPORT -> List.of("transport.chain_length", "transport.break_length",
                    "transport.fence_anchors", "transport.hook_anchors", "detention.load_radius");
            case PILLORY -> List.of("detention.load_radius", "detention.breakout");
            case JAIL -> List.of("jail.provisioning", "jail.build_cells");
            case DEVICES -> List.of("detention.capital", "detention.guillotine",
                    "detention.gallows", "detention.snare", "detention.unlawful_use");
            case LOCKS -> List.of("locks.ring_capacity", "locks.foreign_policy",
                    "locks.tampering_law", "lockpicking.enabled", "lockpicking.destructive");
            case MASKS -> List.of("mask.enabled", "mask.defers_heat");
            case PROPERTY -> List.of("crime.reports", "evidence.enabled");
            case KIDNAPPING -> List.of("npc.kidnapping", "npc.kidnap_players",
                    "restraints.vulnerability_gates");
            case GUARD -> List.of("guard.enabled", "guard.standing");
            case INTEGRATIONS -> List.of("compat.locks_reforged", "compat.townstead",
                    "compat.reputation", "compat.quests", "compat.capitals",
                    "compat.evidence", "compat.exposure");
            case ADMIN -> List.of("jail.provisioning", "jail.build_cells",
                    "npc.serious", "detention.unlawful_use");
        };
    }

    /** Translation key for a config rule's display label. */
    public static String ruleKey(final String rule) {
        // Every dot becomes an underscore, so "crime.detection" gives
        // "mcacrime.guide.rule.crime_detection".
        return "mcacrime.guide.rule." + rule.replace('.', '_');
    }

    /** The rendered value of a rule: "true" and "false" become coloured on/off
     *  labels, any other value is shown as is, and a null value reads as
     *  unavailable. */
    public static Component ruleValue(@Nullable final String value) {
        // Null is handled first, so the string comparisons below never see it. Only the exact
        // lowercase strings become on/off labels, so "TRUE" or "1" falls through to the plain
        // literal.
        if (value == null) {
            return Component.translatable("mcacrime.guide.rules.unavailable")
                    .withStyle(ChatFormatting.DARK_GRAY);
        }
        if ("true".equals(value)) {
            return Component.translatable("mcacrime.help.state.on")
                    .withStyle(ChatFormatting.GREEN);
        }
        if ("false".equals(value)) {
            return Component.translatable("mcacrime.help.state.off")
                    .withStyle(ChatFormatting.RED);
        }
        return Component.literal(value).withStyle(ChatFormatting.WHITE);
    }

    /**
     * Compose the full line list for a chapter, block by block, followed by the
     * related chapters and the next one. When no rule getter is supplied the live
     * rules block shows an "unavailable" line instead of the rule values.
     */
    public static List<Component> lines(final GuideChapter chapter,
                                        @Nullable final Function<String, String> rules,
                                        final IntPredicate permission,
                                        final Function<String, Component> recipe,
                                        final List<Component> live) {
        final List<Component> out = new ArrayList<>();
        for (final GuideBlock block : chapter.blocks()) {
            if (block instanceof GuideBlock.Heading heading) {
                out.add(Component.translatable(heading.key()).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            } else if (block instanceof GuideBlock.Text text) {
                out.add(Component.translatable(text.key(), keybinds(text.keybinds()))
                        .withStyle(ChatFormatting.GRAY));
            } else if (block instanceof GuideBlock.Step step) {
                // A step expands to several lines, hence addAll rather than add.
                out.addAll(step(step));
            } else if (block instanceof GuideBlock.Items items) {
                out.add(items(items.itemIds()));
            } else if (block instanceof GuideBlock.Recipe recipeBlock) {
                // The recipe function gets only the id, and its result becomes the single argument
                // of the recipe line.
                out.add(Component.translatable("mcacrime.guide.recipe",
                        recipe.apply(recipeBlock.recipeId())).withStyle(ChatFormatting.DARK_AQUA));
            } else if (block instanceof GuideBlock.Diagram diagram) {
                out.add(diagram(diagram));
            } else if (block instanceof GuideBlock.Command command) {
                // A permission of zero or below always shows the command without consulting the
                // predicate. A positive level is passed to the predicate, and a command that fails
                // it is left out entirely.
                if (command.permission() <= 0 || permission.test(command.permission())) {
                    out.add(CrimeHelpTopic.suggest(command.command()).copy()
                            .append(Component.literal(" "))
                            .append(Component.translatable(command.key()).withStyle(ChatFormatting.GRAY)));
                }
            } else if (block instanceof GuideBlock.Live) {
                // The header is written whether or not a lookup was supplied.
                out.add(Component.translatable("mcacrime.guide.rules.header").withStyle(ChatFormatting.YELLOW));
                if (rules == null) {
                    // Not an empty section: the absence of the snapshot has to read
                    // as "unknown", never as "off".
                    out.add(Component.translatable("mcacrime.guide.rules.unavailable").withStyle(ChatFormatting.DARK_GRAY));
                } else {
                    // Each rule in the chapter's list becomes one indented line, with its label
                    // key from ruleKey and the lookup's value as argument. A rule the lookup lacks
                    // comes back null and renders as unavailable.
                    for (final String rule : rules(chapter)) {
                        out.add(Component.literal(" ").append(Component.translatable(ruleKey(rule),
                                ruleValue(rules.apply(rule))).withStyle(ChatFormatting.GRAY)));
                    }
                }
                // Caller-supplied live lines follow in both branches, so they appear even without
                // a snapshot. A chapter with two Live blocks gets them twice.
                out.addAll(live);
            }
        }
        // The related line is always the last line, even for a chapter with no related chapters,
        // because the next-chapter link is appended to it.
        final MutableComponent related = Component.translatable("mcacrime.guide.related")
                .withStyle(ChatFormatting.DARK_GRAY);
        for (final GuideChapter other : chapter.related()) {
            related.append(Component.literal(" ")).append(other.link());
        }
        // Point to the next chapter.
        related.append(Component.literal("  ")).append(Component.translatable("mcacrime.guide.next",
                chapter.next().link()).withStyle(ChatFormatting.DARK_GRAY));
        out.add(related);
        return out;
    }

    /**
     * One numbered step: the action line, then one indented line for each
     * further part of the step.
     */
    public static List<Component> step(final GuideBlock.Step step) {
        final List<Component> out = new ArrayList<>();
        // The keybind array is built once and shared by the action line and every part line, so
        // all translations of the step see the same placeholders.
        final Object[] keys = keybinds(step.keybinds());
        out.add(Component.translatable("mcacrime.guide.step", step.number(),
                Component.translatable(step.key() + ".do", keys)).withStyle(ChatFormatting.WHITE));
        // Every entry of PARTS except the first becomes an indented line with its own label key
        // and step key suffix. If PARTS has a single entry, only the action line is returned.
        for (final String part : GuideBlock.Step.PARTS.subList(1, GuideBlock.Step.PARTS.size())) {
            out.add(Component.literal("   ").append(Component.translatable("mcacrime.guide.part." + part,
                    Component.translatable(step.key() + "." + part, keys)).withStyle(ChatFormatting.GRAY)));
        }
        return out;
    }

    /** Keybind components to fill the placeholders of a translated line. */
    public static Object[] keybinds(final List<String> names) {
        // The array is positional: names.get(0) fills the first placeholder of the translated
        // line. An empty list gives an empty array.
        final Object[] out = new Object[names.size()];
        for (int i = 0; i < names.size(); i++) {
            out[i] = Component.keybind(names.get(i)).withStyle(ChatFormatting.AQUA);
        }
        return out;
    }

    /**
     * Builds one line of item names after a label, skipping ids that do not resolve. The first
     * name written gets a leading space and later ones a comma, so ids [a, unknown, b] give label,
     * " a", ", b". If nothing resolves, only the label remains.
     */
    private static Component items(final List<String> ids) {
        final MutableComponent line = Component.translatable("mcacrime.guide.items").withStyle(ChatFormatting.DARK_AQUA);
        boolean first = true;
        for (final String id : ids) {
            final ItemStack stack = stack(id);
            if (stack.isEmpty()) {
                continue;
            }
            line.append(Component.literal(first ? " " : ", "))
                    .append(stack.getHoverName().copy().withStyle(ChatFormatting.WHITE));
            first = false;
        }
        return line;
    }

    /**
     * Joins the diagram's cell captions with grey arrows, so n cells give n - 1 arrows, and an
     * empty cell list gives an empty component.
     */
    private static Component diagram(final GuideBlock.Diagram diagram) {
        final MutableComponent line = Component.empty();
        for (int i = 0; i < diagram.cells().size(); i++) {
            if (i > 0) {
                // Arrow between two cells.
                line.append(Component.literal(" \u2192 ").withStyle(ChatFormatting.DARK_GRAY));
            }
            line.append(Component.translatable(diagram.cells().get(i).captionKey()).withStyle(ChatFormatting.WHITE));
        }
        return line;
    }

    /**
     * Resolves an id to a one-item stack, or EMPTY when it cannot. tryParse gives null for
     * malformed text, and the item registry returns air for a well-formed id it does not hold.
     * Both cases end as EMPTY, which items then skips.
     */
    public static ItemStack stack(final String id) {
        final ResourceLocation key = ResourceLocation.tryParse(id);
        final Item item = key == null ? null : BuiltInRegistries.ITEM.get(key);
        return item == null || item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    /**
     * One bounded chat page, with a clickable link to the next page when there
     * is one.
     */
    public static List<Component> page(final GuideChapter chapter, final List<Component> lines, final int page) {
        // Ceiling division with a floor of one: 25 lines give (25 + 11) / 12 = 3 pages, and an
        // empty list still counts as one page.
        final int pages = Math.max(1, (lines.size() + PAGE_LINES - 1) / PAGE_LINES);
        // The requested page is clamped into 1..pages, so 0 or a negative number shows page 1, and
        // page 5 of 3 shows page 3. The header reports the clamped number.
        final int shown = Math.min(Math.max(1, page), pages);
        final List<Component> out = new ArrayList<>();
        out.add(Component.translatable("mcacrime.guide.chat_header",
                Component.translatable(chapter.titleKey()), shown, pages).withStyle(ChatFormatting.GOLD));
        final int from = (shown - 1) * PAGE_LINES;
        // The last slice is cut at lines.size(), so with 25 lines page 3 holds only index 24. An
        // empty list yields just the header. subList returns a view backed by the caller's list.
        out.addAll(lines.subList(from, Math.min(lines.size(), from + PAGE_LINES)));
        if (shown < pages) {
            // The link reruns the chapter's command with the chat subcommand and the next page
            // number. It is added on every page except the last.
            final String next = chapter.command() + " chat " + (shown + 1);
            out.add(Component.translatable("mcacrime.help.next").withStyle(Style.EMPTY
                    .withColor(ChatFormatting.AQUA).withUnderlined(true)
                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, next))));
        }
        return out;
    }

    // ---- index ------------------------------------------------------------

    /** The contents page: every chapter, in declaration order. */
    public static List<Component> contents() {
        final List<Component> out = new ArrayList<>();
        out.add(Component.translatable("mcacrime.guide.contents").withStyle(ChatFormatting.GOLD));
        for (final GuideChapter chapter : GuideChapter.values()) {
            // The space and the summary are appended onto the component that link() returns. The
            // summary sets its own grey colour.
            out.add(chapter.link().append(Component.literal(" ").withStyle(ChatFormatting.RESET))
                    .append(Component.translatable(chapter.summaryKey()).withStyle(ChatFormatting.GRAY)));
        }
        return out;
    }

    /**
     * Adapt a snapshot map to the lookup the composer takes. A null map gives a
     * null lookup; a key missing from the map looks up as null.
     */
    public static Function<String, String> from(@Nullable final Map<String, String> rules) {
        // The method reference reads the map at each lookup, so later changes to the map show
        // through. A null map gives a null lookup, which lines renders as the unavailable line.
        return rules == null ? null : rules::get;
    }

    private GuideText() {
    }
}
