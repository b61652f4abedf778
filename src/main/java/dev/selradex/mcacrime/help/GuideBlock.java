/*
 * Describes guide chapter content as a sealed set of immutable record types, each naming its text
 * by translation keys, items by registry ids or recipes by recipe id. The sealed permits list
 * allows a switch over a block to cover every kind with no default branch. List fields are copied
 * into unmodifiable lists when a record is built; Text and Step accept a null keybind list and
 * store an empty one.
 */
package dev.selradex.mcacrime.help;

import java.util.List;

/**
 * The guide content model: a chapter is a list of these blocks. Human-readable
 * text is given as translation keys.
 */
public sealed interface GuideBlock permits GuideBlock.Heading, GuideBlock.Text, GuideBlock.Step, GuideBlock.Items,
        GuideBlock.Recipe, GuideBlock.Diagram, GuideBlock.Live, GuideBlock.Command {

    /** A chapter or section heading. */
    record Heading(String key) implements GuideBlock {}

    /** A paragraph with optional keybind names. */
    record Text(String key, List<String> keybinds) implements GuideBlock {
        /**
         * A null keybind list becomes an empty list, and any other list is copied, so the record
         * is not affected by later changes to the caller's list.
         */
        public Text { keybinds = keybinds == null ? List.of() : List.copyOf(keybinds); }
    }

    /** A numbered walkthrough step. */
    record Step(int number, String key, List<String> keybinds) implements GuideBlock {
        /** The labelled parts a rendered step may carry. */
        public static final List<String> PARTS = List.of("do", "needs", "see", "refused", "fix");

        /**
         * Same null-to-empty and copy rule as Text.
         */
        public Step { keybinds = keybinds == null ? List.of() : List.copyOf(keybinds); }
    }

    /** A row of item icons named by their registry ids. */
    record Items(List<String> itemIds) implements GuideBlock {
        /**
         * Unlike the keybind lists, a null item list is not replaced: List.copyOf throws on null,
         * and also on null ids.
         */
        public Items { itemIds = List.copyOf(itemIds); }
    }

    /** A crafting recipe, named by its recipe id. */
    record Recipe(String recipeId) implements GuideBlock {}

    /** A diagram of captioned item cells; each caption is a translation key. */
    record Diagram(List<Cell> cells) implements GuideBlock {
        /**
         * Copied like Items, so a null cell list or a null cell is rejected when the record is
         * built.
         */
        public Diagram { cells = List.copyOf(cells); }

        /** One cell: the item icon plus its caption. */
        public record Cell(String itemId, String captionKey) {}
    }

    /** A block with live content. */
    record Live() implements GuideBlock {}

    /**
     * A command the player may run, with a translatable label {@code key} and the
     * permission level needed for it.
     */
    record Command(String command, String key, int permission) implements GuideBlock {}
}
