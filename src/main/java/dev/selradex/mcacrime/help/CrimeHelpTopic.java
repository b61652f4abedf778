/*
 * Lists the help topics, each with a lowercase id, aliases, a guide chapter and related topics,
 * and turns them into clickable chat components and command strings. The title key, summary key
 * and command are all built from the id, so changing an id changes all three. byName maps typed
 * input back to a topic and allNames lists every accepted word. CrimeHelpPages uses link, suggest,
 * command and chapter to build its pages.
 */
package dev.selradex.mcacrime.help;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;

/**
 * The help system's table of contents — one value per player-facing system.
 *
 * <p>A topic owns its stable id (used in its help command), its aliases, the
 * guide chapter that expands on it, the topics it relates to, and its title and
 * summary keys.
 */
public enum CrimeHelpTopic {

    /**
     * The first string is the id and the rest are aliases; all are lowercase, which byName's
     * lowercasing of input needs in order to match.
     */
    COMMANDS("commands", "command"),
    TARGETING("targeting", "target", "targets"),
    GUILLOTINE("guillotine", "pillory", "execution"),
    KEYS("keys", "key", "lock", "locks"),
    KEYRING("keyring", "key_ring", "ring"),
    KEYMOLD("keymold", "key_mold", "mold", "molds"),
    MASKS("masks", "mask", "dye", "dyes");

    private final String id;
    private final List<String> aliases;

    CrimeHelpTopic(String id, String... aliases) {
        this.id = id;
        // List.of gives an unmodifiable list and rejects null aliases when the enum is
        // initialised.
        this.aliases = List.of(aliases);
    }

    /** The stable id used in the help command. Never translated. */
    public String id() { return id; }

    public List<String> aliases() { return aliases; }

    /**
     * For example, MASKS gives "mcacrime.help.topic.masks", and summaryKey adds ".summary" to it.
     */
    public String titleKey() { return "mcacrime.help.topic." + id; }

    public String summaryKey() { return "mcacrime.help.topic." + id + ".summary"; }

    /** The slash command that opens this topic — also the chat-link target. */
    public String command() { return "/crime help " + id; }

    /** The guide chapter that holds the long form of this topic. */
    public GuideChapter chapter() {
        // An exhaustive switch expression, so a new constant will not compile without a chapter.
        return switch (this) {
            case COMMANDS, TARGETING -> GuideChapter.FIRST_STEPS;
            case GUILLOTINE -> GuideChapter.DEVICES;
            case KEYS, KEYRING, KEYMOLD -> GuideChapter.LOCKS;
            case MASKS -> GuideChapter.MASKS;
        };
    }

    /** Topics a player is most likely to want next from here. */
    public List<CrimeHelpTopic> related() {
        // Links point one way unless both sides list each other: COMMANDS lists TARGETING and
        // TARGETING lists COMMANDS, but KEYS lists no link back to COMMANDS.
        return switch (this) {
            case COMMANDS -> List.of(TARGETING, GUILLOTINE, KEYS, MASKS);
            case TARGETING -> List.of(COMMANDS);
            case GUILLOTINE -> List.of(COMMANDS, TARGETING);
            case KEYS -> List.of(KEYRING, KEYMOLD);
            case KEYRING -> List.of(KEYS, KEYMOLD);
            case KEYMOLD -> List.of(KEYS, KEYRING);
            case MASKS -> List.of(COMMANDS);
        };
    }

    /** A clickable chat chip: hover names the topic, click runs its command. */
    public MutableComponent link() {
        // The visible text is the command itself, and clicking runs it at once, unlike suggest,
        // which only fills the chat bar.
        return Component.literal(command())
                .withStyle(Style.EMPTY
                        .withColor(ChatFormatting.AQUA)
                        .withUnderlined(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command()))
                        .withHoverEvent(new HoverEvent(
                                HoverEvent.Action.SHOW_TEXT,
                                Component.translatable(
                                        "mcacrime.help.link.hover",
                                        Component.translatable(titleKey())))));
    }

    /** The tooltip hint of this topic's guide chapter. */
    public MutableComponent tooltipHint() {
        return chapter().tooltipHint();
    }

    /** A chat chip that suggests {@code command} into the chat bar when clicked. */
    public static MutableComponent suggest(String command) {
        return Component.literal(command).withStyle(
                Style.EMPTY
                        .withColor(ChatFormatting.YELLOW)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command))
                        .withHoverEvent(new HoverEvent(
                                HoverEvent.Action.SHOW_TEXT,
                                Component.translatable("mcacrime.help.suggest.hover"))));
    }

    /** Resolve a topic from a typed id or alias. */
    public static Optional<CrimeHelpTopic> byName(@Nullable String name) {
        if (name == null) return Optional.empty();
        // Trims and lowercases with Locale.ROOT so that " Keys " matches the id "keys" whatever
        // the default locale is.
        String wanted = name.trim().toLowerCase(Locale.ROOT);
        // Checks topics in enum order and returns the first match, so if two topics shared a word
        // the earlier one would win.
        for (CrimeHelpTopic topic : values()) {
            if (topic.id.equals(wanted) || topic.aliases.contains(wanted)) return Optional.of(topic);
        }
        return Optional.empty();
    }

    /** Every accepted id and alias. */
    public static List<String> allNames() {
        // Each topic adds its id and then its aliases, in enum order.
        ArrayList<String> names = new ArrayList<>();
        for (CrimeHelpTopic topic : values()) {
            names.add(topic.id);
            names.addAll(topic.aliases);
        }
        // Returns an unmodifiable copy; a word shared by two topics would appear twice.
        return List.copyOf(names);
    }
}
