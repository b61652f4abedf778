/*
 * Builds the chat text for the crime help command: per-topic body lines, paged views of them and a
 * one-screen overview of all topics. Each topic method rebuilds its lines on every call, reading
 * config switches and other classes' values at that moment, and some lines are marked with an
 * operator permission level. visibleLines drops the lines the viewer lacks permission for, and
 * pageCount and page split what remains into pages of PAGE_LINES. Each page ends with a footer of
 * links built from CrimeHelpTopic: related topics, the guide chapter and, when more pages follow,
 * the next page.
 */
package dev.selradex.mcacrime.help;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.action.CrimeTargetResolver;
import dev.selradex.mcacrime.detention.ExecutionAuthorization;
import dev.selradex.mcacrime.locks.LockInteractions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.neoforged.fml.ModList;

/**
 * Builds the help pages: each topic builds a flat, ordered list of
 * {@link Line lines} honouring the current config values and permission levels.
 *
 * <p>Operator lines carry a permission level and are filtered per viewer, so a
 * player never reads about a subcommand they cannot run.
 */
public final class CrimeHelpPages {

    /** Body lines per help page. */
    public static final int PAGE_LINES = 8;

    /** A help body line, optionally gated behind an operator permission level. */
    public record Line(Component text, int permission) {
        /**
         * Level 0 is the one value that visibleLines never checks against the viewer, so these
         * lines reach every source.
         */
        static Line everyone(Component text) { return new Line(text, 0); }
        /**
         * The translated operator prefix is drawn in gold, then a space, then the caller's text;
         * the level is stored unchanged and compared with the viewer's permission later.
         */
        static Line operator(int level, Component text) {
            return new Line(Component.translatable("mcacrime.help.operator_prefix").withStyle(ChatFormatting.GOLD)
                    .append(Component.literal(" ")).append(text), level);
        }
    }

    /**
     * Holds only static builders, so it is never instantiated.
     */
    private CrimeHelpPages() {}

    /** The body lines one viewer is allowed to see, in display order. */
    public static List<Component> visibleLines(CrimeHelpTopic topic, CommandSourceStack source) {
        // A fresh list on every call, so callers may change it without touching the topic's lines.
        List<Component> visible = new ArrayList<>();
        for (Line line : lines(topic)) {
            // Lines at level 0 skip the permission check entirely; higher levels are dropped when
            // the source lacks that level, and the order of the survivors is kept.
            if (line.permission() > 0 && !source.hasPermission(line.permission())) continue;
            visible.add(line.text());
        }
        return visible;
    }

    /** Number of pages a viewer needs for a topic. */
    public static int pageCount(CrimeHelpTopic topic, CommandSourceStack source) {
        // Ceiling division on the filtered count: 17 visible lines give (17 + 7) / 8 = 3 pages,
        // while 0 lines give 0, which max raises to 1 so an empty topic still has a page.
        return Math.max(1, (visibleLines(topic, source).size() + PAGE_LINES - 1) / PAGE_LINES);
    }

    /**
     * One help page for a viewer: a header, up to {@link #PAGE_LINES} body lines,
     * then a footer of related-topic links plus a pointer at the matching guide
     * chapter. When more pages follow, the footer ends with a clickable
     * "next page" link that runs the command for the next page.
     */
    public static List<Component> page(CrimeHelpTopic topic, int requestedPage, CommandSourceStack source) {
        List<Component> lines = visibleLines(topic, source);
        // Same ceiling as pageCount, worked out from the list already filtered here so the topic
        // is not built twice.
        int pages = Math.max(1, (lines.size() + PAGE_LINES - 1) / PAGE_LINES);
        // Clamps out-of-range requests instead of failing: with 3 pages, a request for 0 or -2
        // shows page 1 and a request for 9 shows page 3.
        int page = Math.min(Math.max(1, requestedPage), pages);

        List<Component> out = new ArrayList<>();
        out.add(Component.translatable("mcacrime.help.header",
                Component.translatable(topic.titleKey()), page, pages).withStyle(ChatFormatting.GOLD));
        // Zero-based start index, so page 3 starts at 16; with 17 lines the loop below stops at
        // min(17, 24) and shows just one line.
        int from = (page - 1) * PAGE_LINES;
        for (int i = from; i < Math.min(lines.size(), from + PAGE_LINES); i++) out.add(lines.get(i));

        // The footer is built as one component, so the related links, the guide pointer and the
        // next link all share a single chat line.
        MutableComponent footer = Component.translatable("mcacrime.help.related")
                .withStyle(ChatFormatting.DARK_GRAY);
        for (CrimeHelpTopic related : topic.related()) {
            footer.append(Component.literal(" ")).append(related.link());
        }
        // Two spaces set the guide pointer apart from the single-spaced related links.
        footer.append(Component.literal("  "))
                .append(Component.translatable("mcacrime.help.in_guide", topic.chapter().link())
                        .withStyle(ChatFormatting.DARK_GRAY));
        // The next-page link appears only before the last page, so a one-page topic has none.
        if (page < pages) {
            // For example, page 1 of the keys topic builds "/crime help keys 2"; RUN_COMMAND runs
            // it as soon as it is clicked, and the hover shows the same text.
            String next = topic.command() + " " + (page + 1);
            footer.append(Component.literal("  "))
                    .append(Component.translatable("mcacrime.help.next").withStyle(Style.EMPTY
                            .withColor(ChatFormatting.AQUA).withUnderlined(true)
                            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, next))
                            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                    Component.literal(next)))));
        }
        // The footer is added even on a page with no body lines, so the output always holds at
        // least the header and the footer.
        out.add(footer);
        return out;
    }

    /** The {@code /crime help} overview: every topic one click away. */
    public static List<Component> overview() {
        List<Component> out = new ArrayList<>();
        // The header and the guide pointer come first, then one line per topic.
        out.add(Component.translatable("mcacrime.help.overview").withStyle(ChatFormatting.GOLD));
        out.add(Component.translatable("mcacrime.help.overview.guide", GuideChapter.FIRST_STEPS.link())
                .withStyle(ChatFormatting.GRAY));
        // Iterates in enum declaration order, so a new CrimeHelpTopic value appears here with no
        // change to this method.
        for (CrimeHelpTopic topic : CrimeHelpTopic.values()) {
            // The separator and summary are appended to the link component, so any style field
            // they leave unset falls back to the link's style; the summary sets gray itself.
            out.add(topic.link().append(Component.literal(" ").withStyle(ChatFormatting.RESET))
                    .append(Component.translatable(topic.summaryKey()).withStyle(ChatFormatting.GRAY)));
        }
        return out;
    }

    /** The full body for a topic. Config values are read on each call. */
    public static List<Line> lines(CrimeHelpTopic topic) {
        // A switch expression over an enum with no default must list every constant, so a new
        // topic will not compile until it has a body method here.
        return switch (topic) {
            case COMMANDS -> commands();
            case TARGETING -> targeting();
            case GUILLOTINE -> guillotine();
            case KEYS -> keys();
            case KEYRING -> keyRing();
            case KEYMOLD -> keyMold();
            case MASKS -> masks();
        };
    }

    // ---- shared fragments ----

    /** A command chip that suggests the command into the chat bar. */
    private static Component cmd(String command) {
        // Yields a SUGGEST_COMMAND chip, which only fills the chat bar; the player still has to
        // send it.
        return CrimeHelpTopic.suggest(command);
    }

    /** A translated component with the given arguments. */
    private static Component t(String key, Object... args) {
        return Component.translatable(key, args);
    }

    /**
     * Turns a boolean config value into the translated on or off word, using the same fallback
     * rules as read.
     */
    private static Component onOff(Supplier<Boolean> value, boolean fallback) {
        return Component.translatable(read(value, fallback) ? "mcacrime.help.state.on" : "mcacrime.help.state.off");
    }

    /**
     * Reads a config value, falling back to the given default when the value is
     * null or the config is not loaded yet.
     */
    private static boolean read(Supplier<Boolean> value, boolean fallback) {
        // Both supplier failures and a null value lead to the fallback, so the help text still
        // renders before the config is ready.
        try {
            Boolean result = value.get();
            return result == null ? fallback : result;
        } catch (IllegalStateException | NullPointerException notLoaded) {
            return fallback;
        }
    }

    // ====================================================
    //  Commands & permissions
    // ====================================================
    private static List<Line> commands() {
        // Lines are added in display order; that order decides which page each line lands on.
        List<Line> lines = new ArrayList<>();
        lines.add(Line.everyone(t("mcacrime.help.commands.1",
                cmd("/crime status"), cmd("/crime karma"), cmd("/crime payfine"), cmd("/crime surrender"))));
        lines.add(Line.everyone(t("mcacrime.help.commands.2", cmd("/crime escape"), cmd("/crime payransom"))));
        lines.add(Line.everyone(t("mcacrime.help.commands.3",
                CrimeTargetResolver.Policy.GAMEPLAY.rangeText(), cmd("/crime mug"), cmd("/crime report"))));
        lines.add(Line.everyone(t("mcacrime.help.commands.4",
                cmd("/crime reports"), cmd("/crime news on"))));
        // The default of true means the fallback-off notice appears only when the setting can be
        // read and is false.
        if (!read(() -> McaCrimeConfig.COMMON.allowGameplayCommandFallback.get(), true)) {
            lines.add(Line.everyone(t("mcacrime.help.commands.fallback_off")));
        }
        // The two operator lines need different levels (2 and 3), so a level-2 viewer sees the
        // first and not the second.
        lines.add(Line.operator(2, t("mcacrime.help.commands.op.1",
                cmd("/crime debug target"), cmd("/crime debug mca"), cmd("/crime debug villager"))));
        lines.add(Line.operator(3, t("mcacrime.help.commands.op.2",
                cmd("/crime job assign thief"), cmd("/crime job assign fence"), cmd("/crime job clear"))));
        // Links every other topic in enum order, leaving out COMMANDS so the page does not link to
        // itself.
        var topics = Component.translatable("mcacrime.help.commands.topics");
        for (CrimeHelpTopic other : CrimeHelpTopic.values()) {
            if (other != CrimeHelpTopic.COMMANDS) {
                topics.append(Component.literal(" ")).append(other.link());
            }
        }
        lines.add(Line.everyone(topics));
        return lines;
    }

    // ====================================================
    //  Targeting
    // ====================================================
    private static List<Line> targeting() {
        List<Line> lines = new ArrayList<>();
        lines.add(Line.everyone(t("mcacrime.help.targeting.1",
                cmd("/crime mug"), cmd("/crime report"), CrimeTargetResolver.Policy.GAMEPLAY.rangeText())));
        // The gameplay and operator range texts come from CrimeTargetResolver each time, so the
        // page follows that class's current values.
        lines.add(Line.everyone(t("mcacrime.help.targeting.2", CrimeTargetResolver.Policy.OPERATOR.rangeText())));
        // The chip keeps a trailing space, so the suggested text leaves the cursor ready for an
        // argument.
        lines.add(Line.everyone(t("mcacrime.help.targeting.3", cmd("/crime job assign thief "))));
        lines.add(Line.everyone(t("mcacrime.help.targeting.4")));
        lines.add(Line.everyone(t("mcacrime.help.targeting.5")));
        lines.add(Line.everyone(t("mcacrime.help.targeting.6", cmd("/crime debug mca"))));
        lines.add(Line.everyone(t("mcacrime.help.targeting.7")));
        lines.add(Line.operator(2, t("mcacrime.help.targeting.op.1",
                cmd("/crime debug target"), CrimeTargetResolver.Policy.DIAGNOSTIC.rangeText())));
        return lines;
    }

    // ====================================================
    //  Capital punishment
    // ====================================================
    private static List<Line> guillotine() {
        List<Line> lines = new ArrayList<>();
        lines.add(Line.everyone(t("mcacrime.help.guillotine.1")));
        lines.add(Line.everyone(t("mcacrime.help.guillotine.2")));
        lines.add(Line.everyone(t("mcacrime.help.guillotine.3")));
        lines.add(Line.everyone(t("mcacrime.help.guillotine.4")));
        // The blade tick count is read from ExecutionAuthorization on each build and passed to the
        // line as an argument.
        lines.add(Line.everyone(t("mcacrime.help.guillotine.5", ExecutionAuthorization.bladeTicks())));
        lines.add(Line.everyone(t("mcacrime.help.guillotine.6")));
        // Chooses between two whole lines instead of inserting an on/off word; if the setting
        // cannot be read it counts as true.
        boolean guardKilling = read(() -> McaCrimeConfig.COMMON.guardKillingIsCapital.get(), true);
        lines.add(Line.everyone(t(guardKilling ? "mcacrime.help.guillotine.7" : "mcacrime.help.guillotine.7.off")));
        // Unlike the other switches here, this one falls back to false when the config is
        // unreadable.
        boolean npc = read(() -> McaCrimeConfig.COMMON.npcOffendersEligible.get(), false);
        lines.add(Line.everyone(t("mcacrime.help.guillotine.8",
                onOff(() -> McaCrimeConfig.COMMON.capitalPunishmentEnabled.get(), true),
                onOff(() -> McaCrimeConfig.COMMON.guillotineEnabled.get(), true),
                t(npc ? "mcacrime.help.npc.can" : "mcacrime.help.npc.cannot"))));
        // The window tick count, like the blade ticks, is read at build time.
        lines.add(Line.everyone(t("mcacrime.help.guillotine.9", ExecutionAuthorization.windowTicks())));
        lines.add(Line.everyone(t("mcacrime.help.guillotine.10")));
        // The inspect, execute, commute and pardon chips end in a space so the player can type the
        // target after them.
        lines.add(Line.operator(2, t("mcacrime.help.guillotine.op.1", cmd("/crime capital inspect "))));
        lines.add(Line.operator(3, t("mcacrime.help.guillotine.op.2",
                cmd("/crime capital execute "), cmd("/crime facility assign execution_site"),
                12, onOff(() -> McaCrimeConfig.COMMON.guardMayExecute.get(), true))));
        lines.add(Line.operator(3, t("mcacrime.help.guillotine.op.3",
                cmd("/crime capital commute "), cmd("/crime capital pardon "))));
        return lines;
    }

    // ====================================================
    //  Keys
    // ====================================================
    private static List<Line> keys() {
        List<Line> lines = new ArrayList<>();
        lines.add(Line.everyone(t("mcacrime.help.keys.1")));
        lines.add(Line.everyone(t("mcacrime.help.keys.2")));
        lines.add(Line.everyone(t("mcacrime.help.keys.3", CrimeHelpTopic.KEYMOLD.link(), CrimeHelpTopic.KEYRING.link())));
        lines.add(Line.everyone(t("mcacrime.help.keys.4")));
        lines.add(Line.everyone(t("mcacrime.help.keys.5")));
        lines.add(Line.everyone(t("mcacrime.help.keys.6")));
        lines.add(Line.everyone(t("mcacrime.help.keys.7")));
        // The null check keeps the topic buildable when no mod list is available; the optional
        // line appears only when the mod with id "locks" is loaded.
        if (ModList.get() != null && ModList.get().isLoaded("locks")) {
            lines.add(Line.everyone(t("mcacrime.help.keys.locks_reforged")));
        }
        return lines;
    }

    // ====================================================
    //  Key Ring
    // ====================================================
    private static List<Line> keyRing() {
        List<Line> lines = new ArrayList<>();
        lines.add(Line.everyone(t("mcacrime.help.keyring.1")));
        lines.add(Line.everyone(t("mcacrime.help.keyring.2")));
        lines.add(Line.everyone(t("mcacrime.help.keyring.3")));
        // The ring's key limit is read from LockInteractions each time the topic is built.
        lines.add(Line.everyone(t("mcacrime.help.keyring.4", LockInteractions.maxKeysPerRing())));
        lines.add(Line.everyone(t("mcacrime.help.keyring.5")));
        lines.add(Line.everyone(t("mcacrime.help.keyring.6")));
        return lines;
    }

    // ====================================================
    //  Key mold
    // ====================================================
    private static List<Line> keyMold() {
        List<Line> lines = new ArrayList<>();
        lines.add(Line.everyone(t("mcacrime.help.keymold.1")));
        lines.add(Line.everyone(t("mcacrime.help.keymold.2")));
        lines.add(Line.everyone(t("mcacrime.help.keymold.3")));
        lines.add(Line.everyone(t("mcacrime.help.keymold.4", 4)));
        lines.add(Line.everyone(t("mcacrime.help.keymold.5")));
        lines.add(Line.everyone(t("mcacrime.help.keymold.6")));
        return lines;
    }

    // ====================================================
    //  Masks
    // ====================================================
    private static List<Line> masks() {
        List<Line> lines = new ArrayList<>();
        lines.add(Line.everyone(t("mcacrime.help.masks.1")));
        lines.add(Line.everyone(t("mcacrime.help.masks.2")));
        lines.add(Line.everyone(t("mcacrime.help.masks.3")));
        lines.add(Line.everyone(t("mcacrime.help.masks.4")));
        lines.add(Line.everyone(t("mcacrime.help.masks.5")));
        lines.add(Line.everyone(t("mcacrime.help.masks.6")));
        // Both mask switches fall back to on when the config cannot be read.
        lines.add(Line.everyone(t("mcacrime.help.masks.7",
                onOff(() -> McaCrimeConfig.COMMON.enableMaskStationCrafting.get(), true),
                onOff(() -> McaCrimeConfig.COMMON.enableMaskRestyling.get(), true))));
        return lines;
    }
}
