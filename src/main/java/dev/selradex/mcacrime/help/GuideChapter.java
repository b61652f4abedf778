/*
 * Defines the guide's chapters in reading order, each with an id, an icon item id and extra words
 * that open it, and builds every translation key from PREFIX plus the id. blocks() assembles each
 * chapter's ordered content from small static factories, and contentKeys() walks that same list so
 * the set of keys the chapter needs never drifts from what it shows. byName() and allNames()
 * resolve the words typed after "/crime guide". next(), related() and helpTopics() drive
 * navigation, while link() and tooltipHint() turn a chapter into chat text that runs command().
 */
package dev.selradex.mcacrime.help;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * A guide chapter: enough structure for the screen to lay out, plus links, keybinding chips and
 * the crime-HUD topics each chapter explains. Player-facing text stays in the lang files — this is
 * structure only.
 */
public enum GuideChapter {
    /**
     * Each constant takes its id, then its icon item id, then any number of alias words;
     * declaration order is the reading order used by next(), and by byName() and allNames() when
     * they scan.
     */
    FIRST_STEPS("first_steps", "mcacrime:field_guide", "start", "first", "basics"),
    LAW("law", "minecraft:writable_book", "karma", "heat", "identity"),
    CRIME("crime", "minecraft:iron_sword", "defense", "defence", "combat", "mugging"),
    RESTRAINTS("restraints", "mcacrime:restraint_locked_cuffs", "restraint", "cuffs", "handcuffs"),
    TRANSPORT("transport", "minecraft:chain", "chain", "lead", "moving", "escort"),
    PILLORY("pillory", "mcacrime:pillory", "boards"),
    JAIL("jail", "mcacrime:cell_door", "surrender", "prison", "cells"),
    DEVICES("devices", "mcacrime:guillotine", "device", "guillotine", "gallows", "snare", "execution"),
    LOCKS("locks", "mcacrime:padlock", "lock", "keys", "lockpicking", "lockpick"),
    MASKS("masks", "mcacrime:clay_mask", "mask", "dye"),
    PROPERTY("property", "minecraft:chest", "report", "reporting", "reports", "escrow"),
    KIDNAPPING("kidnapping", "minecraft:lead", "kidnap", "ransom", "rescue"),
    GUARD("guard", "mcacrime:guard_badge", "guards", "officer", "duty"),
    INTEGRATIONS("integrations", "minecraft:comparator", "compat", "mods", "evidence", "exposure"),
    ADMIN("admin", "minecraft:command_block", "operator", "server", "administration");

    /**
     * Shared root of every key built here, so LAW's title resolves to "mcacrime.guide.law.title"
     * and its intro to "mcacrime.guide.law.intro".
     */
    public static final String PREFIX = "mcacrime.guide.";

    /**
     * Lower-case word that both forms the key segment and the command argument, so renaming it
     * changes every lang key and the command together.
     */
    private final String id;
    private final String icon;
    /**
     * Matched exactly by byName() against input that is already trimmed and lower-cased, so an
     * alias holding capitals or spaces could never match.
     */
    private final List<String> aliases;

    private static final String USE = "key.use";
    private static final String ATTACK = "key.attack";
    private static final String SNEAK = "key.sneak";
    private static final String MENU = "key.mcacrime.crime_menu";
    private static final String SELF = "key.mcacrime.self_panel";
    private static final String RECORD = "key.mcacrime.dossier";
    private static final String INVENTORY = "key.inventory";

    GuideChapter(String id, String icon, String... aliases) {
        this.id = id;
        this.icon = icon;
        // List.of gives an unmodifiable list and throws NullPointerException if any alias is null,
        // so a bad constant fails when the enum class loads.
        this.aliases = List.of(aliases);
    }

    public String id() {
        return id;
    }

    /** The item id this chapter is drawn as. */
    public String icon() {
        return icon;
    }

    /** Extra words that open this chapter ("/crime guide cuffs" works). */
    public List<String> aliases() {
        return aliases;
    }

    public String titleKey() {
        return PREFIX + id + ".title";
    }

    public String summaryKey() {
        return PREFIX + id + ".summary";
    }

    /** A key inside the chapter, by its short name. */
    public String key(String name) {
        return PREFIX + id + "." + name;
    }

    /** The command that opens this chapter. */
    public String command() {
        return "/crime guide " + id;
    }

    /** The chapter after this one, wrapping around. */
    public GuideChapter next() {
        GuideChapter[] all = values();
        // Wraps with modulo over the constant count: ADMIN has ordinal 14 of 15 constants, and (14
        // + 1) % 15 = 0 yields FIRST_STEPS.
        return all[(ordinal() + 1) % all.length];
    }

    /** The handful of chapters worth reading next from here. */
    public List<GuideChapter> related() {
        // An exhaustive switch expression, so a new constant without a case fails to compile. No
        // chapter lists itself, but links are not mutual: CRIME points to KIDNAPPING while
        // KIDNAPPING does not point back, and no chapter points to FIRST_STEPS.
        return switch (this) {
            case FIRST_STEPS -> List.of(LAW, CRIME, RESTRAINTS);
            case LAW -> List.of(CRIME, PROPERTY, MASKS);
            case CRIME -> List.of(LAW, KIDNAPPING, GUARD);
            case RESTRAINTS -> List.of(TRANSPORT, LOCKS, KIDNAPPING);
            case TRANSPORT -> List.of(RESTRAINTS, PILLORY, JAIL);
            case PILLORY -> List.of(TRANSPORT, DEVICES, JAIL);
            case JAIL -> List.of(LAW, PILLORY, GUARD);
            case DEVICES -> List.of(PILLORY, JAIL, ADMIN);
            case LOCKS -> List.of(RESTRAINTS, PROPERTY, INTEGRATIONS);
            case MASKS -> List.of(LAW, CRIME);
            case PROPERTY -> List.of(LAW, LOCKS, GUARD);
            case KIDNAPPING -> List.of(RESTRAINTS, TRANSPORT, GUARD);
            case GUARD -> List.of(JAIL, PROPERTY, TRANSPORT);
            case INTEGRATIONS -> List.of(LOCKS, ADMIN);
            case ADMIN -> List.of(JAIL, INTEGRATIONS, DEVICES);
        };
    }

    /** The crime-HUD topics this chapter explains, i.e. the "?" buttons that land here. */
    public List<CrimeHelpTopic> helpTopics() {
        // Scans every CrimeHelpTopic on each call and keeps those whose chapter() is this one, in
        // their declaration order. The result is a new mutable list, empty when no topic points
        // here.
        List<CrimeHelpTopic> out = new ArrayList<>();
        for (CrimeHelpTopic topic : CrimeHelpTopic.values()) {
            if (topic.chapter() == this) {
                out.add(topic);
            }
        }
        return out;
    }

    /** The chapter's reading, in order. Only the words behind the keys are localised. */
    public List<GuideBlock> blocks() {
        // Builds a fresh list on every call. c is only a short alias for the id, so t(c, "intro")
        // in LAW becomes "mcacrime.guide.law.intro". Step numbers restart at 1 in each chapter,
        // and every branch ends with live().
        String c = id;
        return switch (this) {
            // The extra strings given to step() and t() are keybinding names carried on the block,
            // kept in the order written; they add no translation keys of their own.
            case FIRST_STEPS -> List.of(
                    t(c, "intro"),
                    h(c, "villagers"),
                    t(c, "villagers.text"),

                    h(c, "menu"),
                    step(c, 1, "key.mcacrime.crime_menu", "key.use", "key.sneak"),
                    t(c, "menu.routes", "key.mcacrime.crime_menu", "key.sneak", "key.use"),

                    h(c, "disabled"),
                    t(c, "disabled.text"),

                    h(c, "where"),
                    t(c, "where.text", "key.mcacrime.dossier", "key.mcacrime.self_panel", "key.inventory"),

                    h(c, "help"),
                    t(c, "help.text"),

                    recipe("mcacrime:field_guide"),
                    live());

            case LAW -> List.of(
                    t(c, "intro"),
                    h(c, "karma"),
                    t(c, "karma.text"),
                    h(c, "heat"),
                    t(c, "heat.text"),
                    h(c, "witnesses"),
                    t(c, "witnesses.text"),
                    h(c, "reports"),
                    t(c, "reports.text"),
                    h(c, "private"),
                    t(c, "private.text"),
                    h(c, "masks"),
                    t(c, "masks.text"),
                    live());

            // The mugging heading is followed directly by step 1 and then its text block, so here
            // a step precedes the prose under the same heading.
            case CRIME -> List.of(
                    t(c, "intro"),
                    h(c, "mugging"),
                    step(c, 1, "key.mcacrime.crime_menu", "key.use"),
                    t(c, "mugging.text"),
                    h(c, "theft"),
                    t(c, "theft.text"),
                    h(c, "aggression"),
                    t(c, "aggression.text"),
                    h(c, "defense"),
                    t(c, "defense.text"),
                    h(c, "npc"),
                    t(c, "npc.text"),
                    live());

            // Steps 1, 2 and 3 sit under separate headings; an items row can follow a step, as the
            // key and lockpick row does after step 2.
            case RESTRAINTS -> List.of(
                    t(c, "intro"),
                    items("mcacrime:restraint_locked_cuffs", "mcacrime:restraint_cuffs",
                            "mcacrime:restraint_rope", "mcacrime:duck_tape", "minecraft:bundle"),
                    h(c, "apply"),
                    step(c, 1, "key.use", "key.mcacrime.self_panel"),
                    h(c, "slots"),
                    t(c, "slots.text", "key.mcacrime.self_panel"),
                    h(c, "remove"),
                    step(c, 2, "key.use"),
                    items("mcacrime:handcuffs_key", "mcacrime:shackles_key", "mcacrime:lockpick"),
                    h(c, "struggle"),
                    step(c, 3, "key.mcacrime.self_panel"),
                    recipe("mcacrime:restraint_locked_cuffs"),
                    recipe("mcacrime:restraint_cuffs"),
                    recipe("mcacrime:handcuffs_key"),
                    live());

            // Diagram cells are kept in the order given, each pairing an item id with a caption
            // key such as "mcacrime.guide.transport.diagram.chain". Step 2 passes no keybinds and
            // so carries an empty list.
            case TRANSPORT -> List.of(
                    t(c, "intro"),
                    diagram(cell("mcacrime:restraint_locked_cuffs", c, "diagram.restrain"),
                            cell("minecraft:chain", c, "diagram.chain"),
                            cell("minecraft:oak_fence", c, "diagram.anchor"),
                            cell("mcacrime:pillory", c, "diagram.device")),
                    h(c, "attach"),
                    step(c, 1, "key.use"),
                    h(c, "walk"),
                    step(c, 2),
                    h(c, "anchor"),
                    step(c, 3, "key.use"),
                    h(c, "seat"),
                    step(c, 4, "key.use"),
                    h(c, "release"),
                    step(c, 5, "key.sneak", "key.use"),
                    h(c, "broken"),
                    t(c, "broken.text"),
                    live());

            case PILLORY -> List.of(
                    t(c, "intro"),
                    diagram(cell("mcacrime:restraint_locked_cuffs", c, "diagram.restrain"),
                            cell("minecraft:chain", c, "diagram.lead"),
                            cell("mcacrime:pillory", c, "diagram.boards")),
                    h(c, "place"),
                    step(c, 1, "key.use", "key.sneak"),
                    h(c, "load"),
                    step(c, 2, "key.use"),
                    h(c, "several"),
                    t(c, "several.text"),
                    h(c, "release"),
                    step(c, 3, "key.use"),
                    h(c, "law"),
                    t(c, "law.text"),
                    recipe("mcacrime:pillory"),
                    live());

            // Step 1 has no keybinds, and the cell and furniture items come after the prose rather
            // than after the intro as in other chapters.
            case JAIL -> List.of(
                    t(c, "intro"),
                    h(c, "surrender"),
                    step(c, 1),
                    h(c, "serving"),
                    t(c, "serving.text"),
                    h(c, "facilities"),
                    t(c, "facilities.text"),
                    h(c, "escape"),
                    t(c, "escape.text"),
                    h(c, "recovery"),
                    t(c, "recovery.text"),
                    items("mcacrime:cell_door", "mcacrime:reinforced_bars", "mcacrime:bunk",
                            "mcacrime:reinforced_lamp"),
                    live());

            case DEVICES -> List.of(
                    t(c, "intro"),
                    h(c, "guillotine"),
                    step(c, 1, "key.use", "key.sneak"),
                    h(c, "gallows"),
                    step(c, 2, "key.use"),
                    h(c, "lawful"),
                    t(c, "lawful.text"),
                    h(c, "cancel"),
                    t(c, "cancel.text"),
                    h(c, "unlawful"),
                    t(c, "unlawful.text"),
                    h(c, "snare"),
                    step(c, 3, "key.use", "key.sneak"),
                    recipe("mcacrime:guillotine"),
                    recipe("mcacrime:gallows"),
                    recipe("mcacrime:cord_snare"),
                    live());

            case LOCKS -> List.of(
                    t(c, "intro"),
                    items("mcacrime:padlock", "mcacrime:key", "mcacrime:key_ring", "mcacrime:key_mold",
                            "mcacrime:lockpick", "mcacrime:safe", "mcacrime:cell_door"),
                    h(c, "place"),
                    step(c, 1, "key.use"),
                    h(c, "bind"),
                    step(c, 2, "key.use"),
                    h(c, "copies"),
                    t(c, "copies.text"),
                    h(c, "pick"),
                    step(c, 3, "key.use"),
                    h(c, "law"),
                    t(c, "law.text"),
                    recipe("mcacrime:padlock"),
                    recipe("mcacrime:key"),
                    recipe("mcacrime:lockpick"),
                    live());

            case MASKS -> List.of(
                    t(c, "intro"),
                    h(c, "make"),
                    step(c, 1, "key.use"),
                    h(c, "colour"),
                    t(c, "colour.text"),
                    h(c, "heat"),
                    t(c, "heat.text"),
                    h(c, "exposure"),
                    t(c, "exposure.text"),
                    recipe("mcacrime:mask_station"),
                    live());

            // Each command block keeps the literal command text and a key such as
            // "mcacrime.guide.property.cmd.evidence_cases"; the final argument is stored as the
            // block's permission value.
            case PROPERTY -> List.of(
                    t(c, "intro"),
                    h(c, "report"),
                    step(c, 1, "key.mcacrime.crime_menu", "key.use"),
                    h(c, "unknown"),
                    t(c, "unknown.text"),
                    h(c, "cases"),
                    t(c, "cases.text"),
                    cmd("/crime evidence cases", c, "cmd.evidence_cases", 0),
                    cmd("/crime evidence view", c, "cmd.evidence_view", 0),
                    cmd("/crime evidence note", c, "cmd.evidence_note", 0),
                    cmd("/crime evidence attach", c, "cmd.evidence_attach", 0),
                    h(c, "goods"),
                    t(c, "goods.text"),
                    h(c, "rewards"),
                    t(c, "rewards.text"),
                    live());

            case KIDNAPPING -> List.of(
                    t(c, "intro"),
                    h(c, "lawful"),
                    t(c, "lawful.text"),
                    h(c, "ransom"),
                    t(c, "ransom.text"),
                    h(c, "escape"),
                    step(c, 1, "key.mcacrime.self_panel"),
                    h(c, "rescue"),
                    step(c, 2, "key.use"),
                    h(c, "restitution"),
                    t(c, "restitution.text"),
                    live());

            case GUARD -> List.of(
                    t(c, "intro"),
                    h(c, "join"),
                    step(c, 1),
                    h(c, "duty"),
                    step(c, 2),
                    h(c, "tasks"),
                    step(c, 3),
                    h(c, "force"),
                    t(c, "force.text"),
                    h(c, "handover"),
                    step(c, 4, "key.use"),
                    h(c, "reward"),
                    step(c, 5),
                    h(c, "leave"),
                    t(c, "leave.text"),
                    h(c, "evidence"),
                    t(c, "evidence.text"),
                    live());

            case INTEGRATIONS -> List.of(
                    t(c, "intro"),
                    h(c, "locks"),
                    t(c, "locks.text"),
                    h(c, "townstead"),
                    t(c, "townstead.text"),
                    h(c, "reputation"),
                    t(c, "reputation.text"),
                    h(c, "quests"),
                    t(c, "quests.text"),
                    h(c, "capitals"),
                    t(c, "capitals.text"),
                    h(c, "evidence"),
                    t(c, "evidence.text"),
                    live());

            // The same factory as in PROPERTY, but with permission values 2 or 3 instead of 0; the
            // value is passed through unchanged.
            case ADMIN -> List.of(
                    t(c, "intro"),
                    h(c, "rules"),
                    t(c, "rules.text"),
                    cmd("/crime rules status", c, "cmd.rules", 2),
                    cmd("/crime validate", c, "cmd.validate", 3),
                    h(c, "facilities"),
                    t(c, "facilities.text"),
                    cmd("/crime facility policy", c, "cmd.policy", 3),
                    cmd("/crime facility commission", c, "cmd.commission", 3),
                    cmd("/crime facility register", c, "cmd.register", 3),
                    cmd("/crime assignjail", c, "cmd.assignjail", 3),
                    h(c, "diagnostics"),
                    cmd("/crime debug integrations", c, "cmd.integrations", 2),
                    cmd("/crime debug villager", c, "cmd.villager", 2),
                    cmd("/crime repair", c, "cmd.repair", 3),
                    cmd("/crime recovery", c, "cmd.recovery", 3),
                    cmd("/crime guard appoint", c, "cmd.appoint", 3),
                    h(c, "migration"),
                    t(c, "migration.text"),
                    live());
        };
    }

    /**
     * Heading key is PREFIX + chapter + "." + name, for example "mcacrime.guide.law.karma".
     */
    private static GuideBlock h(String chapter, String name) {
        return new GuideBlock.Heading(PREFIX + chapter + "." + name);
    }

    /**
     * With no keybinds the varargs array is empty and the block gets an empty list.
     */
    private static GuideBlock t(String chapter, String name, String... keybinds) {
        return new GuideBlock.Text(PREFIX + chapter + "." + name, List.of(keybinds));
    }

    /**
     * The key is formed from the number, "mcacrime.guide.jail.step1" for JAIL's first step, so two
     * steps with the same number in one chapter would share a key. contentKeys() never uses this
     * key on its own; it appends each Step.PARTS suffix to it.
     */
    private static GuideBlock step(String chapter, int number, String... keybinds) {
        return new GuideBlock.Step(number, PREFIX + chapter + ".step" + number, List.of(keybinds));
    }

    /**
     * Holds only item ids, so contentKeys() adds nothing for it.
     */
    private static GuideBlock items(String... ids) {
        return new GuideBlock.Items(List.of(ids));
    }

    /**
     * Carries just the item id whose recipe is shown; it also contributes no translation key.
     */
    private static GuideBlock recipe(String id) {
        return new GuideBlock.Recipe(id);
    }

    /**
     * Caption key follows the heading pattern, with caption names such as "diagram.anchor".
     */
    private static GuideBlock.Diagram.Cell cell(String item, String chapter, String caption) {
        return new GuideBlock.Diagram.Cell(item, PREFIX + chapter + "." + caption);
    }

    private static GuideBlock diagram(GuideBlock.Diagram.Cell... cells) {
        return new GuideBlock.Diagram(List.of(cells));
    }

    /**
     * Takes no arguments and contributes no key, so every chapter's trailing live() is invisible
     * to contentKeys().
     */
    private static GuideBlock live() {
        return new GuideBlock.Live();
    }

    /**
     * The command string is stored literally and is not localised; only the description key is
     * built from the chapter and name.
     */
    private static GuideBlock cmd(String command, String chapter, String name, int permission) {
        return new GuideBlock.Command(command, PREFIX + chapter + "." + name, permission);
    }

    /** The chapter as a clickable line for chat. */
    public MutableComponent link() {
        // Styles the translated title in aqua with one flag set true. The click runs command(),
        // and hovering shows that same command text, so the click and the tooltip always agree.
        return Component.m_237115_(titleKey()).m_130948_(Style.f_131099_
                .m_131140_(ChatFormatting.AQUA)
                .m_131162_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command()))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(command()))));
    }

    /** A line saying where to read more, for surfaces that show only a glimpse of the rules. */
    public MutableComponent tooltipHint() {
        // Uses a single shared key outside PREFIX + id, with the chapter title and the command
        // string as its two arguments in dark gray. contentKeys() never lists this key.
        return Component.m_237110_("mcacrime.guide.tooltip_hint", Component.m_237115_(titleKey()), command())
                .m_130940_(ChatFormatting.DARK_GRAY);
    }

    /**
     * A null name gives empty instead of throwing. Input is trimmed and lower-cased with
     * Locale.ROOT so the result does not depend on the default locale; " Cuffs " becomes "cuffs"
     * and finds RESTRAINTS. Each chapter's id and aliases are tried together, and the first
     * chapter in declaration order wins.
     */
    public static Optional<GuideChapter> byName(@Nullable String name) {
        if (name == null) {
            return Optional.empty();
        }
        String wanted = name.trim().toLowerCase(Locale.ROOT);
        for (GuideChapter chapter : values()) {
            if (chapter.id.equals(wanted) || chapter.aliases.contains(wanted)) {
                return Optional.of(chapter);
            }
        }
        return Optional.empty();
    }

    /** Every word that opens a chapter, each chapter's id followed by its aliases. */
    public static List<String> allNames() {
        // Returns a new mutable list in declaration order without removing duplicates. It begins
        // "first_steps", "start", "first", "basics", "law", "karma", and so on.
        List<String> names = new ArrayList<>();
        for (GuideChapter chapter : values()) {
            names.add(chapter.id);
            names.addAll(chapter.aliases);
        }
        return names;
    }

    /** Every translation key this chapter reads, derived from blocks(). */
    public List<String> contentKeys() {
        // Starts with the title and summary keys, then follows blocks() in order. Headings, texts
        // and command blocks add one key each; a diagram adds one key per cell caption; a step
        // adds one key per Step.PARTS entry, such as "mcacrime.guide.transport.step1." plus the
        // part. Items, recipes and live blocks add nothing, keybind names are never included, and
        // duplicates are kept.
        List<String> keys = new ArrayList<>(List.of(titleKey(), summaryKey()));
        for (GuideBlock block : blocks()) {
            if (block instanceof GuideBlock.Heading heading) {
                keys.add(heading.key());
            } else if (block instanceof GuideBlock.Text text) {
                keys.add(text.key());
            } else if (block instanceof GuideBlock.Step step) {
                GuideBlock.Step.PARTS.forEach(part -> keys.add(step.key() + "." + part));
            } else if (block instanceof GuideBlock.Diagram diagram) {
                diagram.cells().forEach(cell -> keys.add(cell.captionKey()));
            } else if (block instanceof GuideBlock.Command command) {
                keys.add(command.key());
            }
        }
        return keys;
    }
}
