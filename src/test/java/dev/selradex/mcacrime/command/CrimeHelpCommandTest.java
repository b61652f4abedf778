/*
 * /crime help as a player types it: the overview, a topic page with its paging and operator lines,
 * and an unknown topic; a guide chapter in chat with the recipes the mod ships.
 */
package dev.selradex.mcacrime.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test gets a fresh session with one player, Alex, at permission level 0, so no test sees
 * another's output or state.
 */
class CrimeHelpCommandTest {

    private GameSession game;
    private ServerPlayer player;

    @BeforeEach
    void start() throws Exception {
        game = new GameSession();
        // The second argument is the permission level: the operator test joins at 2 to get the
        // level-2 lines that Alex never sees.
        player = game.join("Alex", 0);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    @Test
    void overviewListsEveryTopic() {
        // Every returned line starts with the name of the player it went to, here "[Alex] ".
        List<String> out = game.run(player, "/crime help");
        assertEquals("[Alex] MCA: Crime help — pick a topic:", out.get(0));
        // The count is a heading, one line after it, and seven topic lines at indices 2 to 8, one
        // for each topic the unknown-topic reply lists, so commands comes first and masks last.
        assertEquals(2 + 7, out.size());
        assertTrue(out.get(2).contains("/crime help commands what you can type"), out.get(2));
        assertTrue(out.get(8).contains("/crime help masks"), out.get(8));
    }

    @Test
    void topicPageShowsHeaderBodyAndFooter() {
        List<String> out = game.run(player, "/crime help keys");
        assertEquals("[Alex] == Keys and locks (page 1 of 1) ==", out.get(0));
        assertEquals("[Alex] A padlock locks a safe to its key.", out.get(1));
        assertTrue(out.get(3).contains("/crime help keymold"), out.get(3));
        // The last line is the footer: related topics, then the guide chapter for the topic.
        assertTrue(out.get(out.size() - 1).startsWith("[Alex] See also: /crime help keyring /crime help keymold  Guide: Locks"),
                out.get(out.size() - 1));
    }

    /**
     * The plain player asks for "target" and gets the same page as "targeting", counted as
     * heading, body and footer.
     */
    @Test
    void operatorLinesNeedThePermissionAndPagesClamp() {
        // A plain player sees the 7 body lines of targeting; an operator also sees the level-2 line.
        assertEquals(1 + 7 + 1, game.run(player, "/crime help target").size());
        ServerPlayer op = game.join("Op", 2);
        // Page 5 of a one-page topic still shows page 1, and the operator's extra line lands at
        // index 8, after the heading and seven body lines.
        List<String> out = game.run(op, "/crime help targeting 5");
        assertEquals("[Op] == Targeting (page 1 of 1) ==", out.get(0));
        assertTrue(out.get(8).contains("[OP] /crime debug target shows what a command would pick"), out.get(8));
        // Ten body lines make two pages; only the first links to the next, and page 9 clamps to 2.
        List<String> first = game.run(player, "/crime help guillotine");
        assertEquals("[Alex] == Capital punishment (page 1 of 2) ==", first.get(0));
        // Ten body lines split as 8 and 2, so page 1 holds the heading, body lines at indices 1 to
        // 8 and the next-page link at 9.
        assertTrue(first.get(9).endsWith("[next page]"), first.get(9));
        List<String> last = game.run(player, "/crime help guillotine 9");
        // Page 2 ends in the footer and has no next-page link.
        assertEquals(List.of("[Alex] == Capital punishment (page 2 of 2) ==", "[Alex] An armed order lapses after 200 ticks.",
                "[Alex] Breaking the device cancels its order.",
                "[Alex] See also: /crime help commands /crime help targeting  Guide: Devices"), last);
    }

    @Test
    void guideChapterShowsTheShippedRecipes() {
        // Asks for page 2 of the restraints chapter of the guide, shown in chat; on failure every
        // line is printed.
        List<String> out = game.run(player, "/crime guide restraints chat 2");
        assertTrue(out.contains("[Alex] Recipe: Locked Handcuffs from Iron Ingot, Chain"), String.join("\n", out));
    }

    @Test
    void unknownTopicAnswersWithTheTopicList() {
        List<String> out = game.run(player, "/crime help nosuchtopic");
        assertEquals(1, out.size());
        // An unknown topic gives a single line, marked "!", that lists all seven topics in the
        // overview's order.
        assertEquals("[Alex] ! No help topic named 'nosuchtopic'. Topics: /crime help commands /crime help targeting"
                + " /crime help guillotine /crime help keys /crime help keyring /crime help keymold /crime help masks",
                out.get(0));
    }
}
