/*
 * Shows a two-panel guide screen, with a filterable list of GuideChapter entries on the left and
 * the selected chapter's content on the right, plus history buttons and narration. init computes
 * the panel rectangles and buttons, then runs filter, ensureChapterVisible and layout in that
 * order. layout turns the chapter's blocks once into a flat list of Row records whose heights add
 * up to contentHeight. Drawing walks those rows top to bottom with the same y arithmetic that
 * linkAt uses for clicks, so the two must stay in step. Both scroll offsets are clamped against
 * maxScroll and listMaxScroll whenever content or size changes, and the static lastRead outlives
 * each screen instance.
 */
package dev.selradex.mcacrime.client.screen;

import dev.selradex.mcacrime.help.GuideBlock;
import dev.selradex.mcacrime.help.GuideChapter;
import dev.selradex.mcacrime.help.GuideText;
import dev.selradex.mcacrime.network.ServerRulesView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SingleItemRecipe;

/**
 * The in-game Field Guide: a searchable chapter list on the left and the current chapter's body on the right.
 *
 * <p>Text is fitted or wrapped through {@link ScreenText#drawFitted} and {@link ScreenText#drawWrapped},
 * and both the list and the body scroll to contain their content.
 */
public final class FieldGuideScreen extends Screen {
    /** Spacing grid of the guide. */
    private static final int MARGIN = 8;
    /** Height of one chapter row and of one body line; shared by layout, drawing and hit-testing. */
    private static final int ROW = 11;
    /**
     * Side of one item slot in pixels; recipe grids, item rows and diagram icons are all laid out
     * on it.
     */
    private static final int SLOT = 18;

    /**
     * ARGB colours for the panel fill, its border and the text roles, passed straight to fill and
     * drawString.
     */
    private static final int PANEL = 0xE0101418;
    private static final int PANEL_EDGE = 0xFF3A4048;
    private static final int TEXT = 0xFFE0E0E0;
    private static final int MUTED = 0xFFA0A8B0;
    private static final int HEADING = 0xFFFFC857;
    private static final int LINK = 0xFF6FC3FF;

    /** Where the player stopped reading, reopened when the guide is opened without a chapter. */
    @Nullable
    private static GuideChapter lastRead;

    /**
     * Screen restored by onClose; when null, setScreen receives null.
     */
    @Nullable
    private final Screen parent;
    /**
     * Chapter shown in the body; never null, because the constructor falls back to FIRST_STEPS and
     * open ignores null.
     */
    private GuideChapter chapter;
    /**
     * History stacks: open with remember pushes onto back and clears forward, while goBack and
     * goForward move the current chapter between the two.
     */
    private final Deque<GuideChapter> back = new ArrayDeque<>();
    private final Deque<GuideChapter> forward = new ArrayDeque<>();
    /**
     * Lowercased search text per chapter, built lazily by searchable and kept for the life of this
     * screen instance.
     */
    private final Map<GuideChapter, String> searchText = new EnumMap<>(GuideChapter.class);

    /**
     * Created in init; keyPressed and the other handlers use it without a null check, so they rely
     * on init having run.
     */
    private EditBox search;
    private Button backButton;
    private Button forwardButton;
    /**
     * Chapters currently listed, in enum order; filter replaces it, and list drawing and click
     * indexing both read it.
     */
    private List<GuideChapter> listed = List.of(GuideChapter.values());
    /**
     * Flattened body content built by layout; drawBody and linkAt both iterate it in order to
     * place each row vertically.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Sum of all row heights, used to derive maxScroll and the body scrollbar.
     */
    private int contentHeight;
    /**
     * Body scroll offset in pixels, kept within 0..maxScroll() by scrollBy and layout.
     */
    private double scroll;
    /**
     * List scroll offset in pixels, kept within 0..listMaxScroll().
     */
    private double listScroll;

    /**
     * Panel rectangles computed in init and shared by drawing, scrolling and every hit test.
     */
    private int listX;
    private int listY;
    private int listW;
    private int listH;
    private int bodyX;
    private int bodyY;
    private int bodyW;
    private int bodyH;

    /**
     * Item under the mouse found while drawing the body in renderBackground, then read by render
     * to draw its tooltip on top.
     */
    @Nullable
    private ItemStack hoveredThisFrame;

    /**
     * Picks the chapter to show: the requested one, else the bookmark in lastRead, else
     * FIRST_STEPS.
     */
    public FieldGuideScreen(@Nullable GuideChapter chapter, @Nullable Screen parent) {
        super(Component.translatable("mcacrime.guide.title"));
        this.parent = parent;
        this.chapter = chapter != null ? chapter : lastRead != null ? lastRead : GuideChapter.FIRST_STEPS;
    }

    @Override
    protected void init() {
        // The chapter list gets a fixed share of the width; everything else derives from it, so a
        // resize can never leave the two colliding.
        listW = Math.max(110, Math.min(170, this.width / 4));
        listX = MARGIN;
        // The list starts 22 px below the top margin to leave room for the search box, and both
        // panel heights reserve 24 px at the bottom for the button row.
        listY = MARGIN + 22;
        listH = this.height - listY - MARGIN - 24;

        // For example a 400 px wide screen gives listW = max(110, min(170, 100)) = 110, so bodyX =
        // 8 + 110 + 8 = 126 and bodyW = 400 - 126 - 8 = 266.
        bodyX = listX + listW + MARGIN;
        bodyY = MARGIN + 14;
        bodyW = this.width - bodyX - MARGIN;
        bodyH = this.height - bodyY - MARGIN - 24;

        // init can run more than once, for instance after a resize, and builds a new EditBox each
        // time, so the typed query is carried over from the old box.
        String query = search == null ? "" : search.getValue();
        search = new EditBox(this.font, listX, MARGIN, listW, 16, Component.translatable("mcacrime.guide.search"));
        search.setHint(Component.translatable("mcacrime.guide.search").withStyle(ChatFormatting.DARK_GRAY));
        search.setMaxLength(64);
        search.setValue(query);
        // Every edit re-filters the chapter list immediately.
        search.setResponder(this::filter);
        addRenderableWidget(search);

        // Top edge of the button row, 20 px tall, sitting one margin above the screen bottom.
        int y = this.height - MARGIN - 20;
        int doneW = 54;
        int doneX = this.width - MARGIN - doneW;
        // Back, forward, read aloud and next share the space left of "Done". If their preferred
        // widths don't fit, the four are shrunk proportionally.
        int buttonLeft = bodyX;
        int buttonRight = doneX - MARGIN / 2;
        // available is floored at 132 so the proportional split never starts from a tiny or
        // negative width.
        int available = Math.max(132, buttonRight - buttonLeft);
        int gap = MARGIN / 2;
        int[] preferred = {60, 60, 80, 80};
        int preferredTotal = preferred[0] + preferred[1] + preferred[2] + preferred[3];
        int requiredGap = gap * 3;
        int[] widths = new int[4];
        if (available - requiredGap >= preferredTotal) {
            // When the preferred widths fit, the preferred array is used as it is.
            widths = preferred;
        } else {
            // Example: with available 200, usable is 200 - 12 = 188 against a preferred total of
            // 280, giving 60*188/280 = 40 twice and 80*188/280 = 53, and the last button takes the
            // remainder 188 - 133 = 55, so rounding loss lands on the last width.
            int usable = available - requiredGap;
            int assigned = 0;
            for (int i = 0; i < widths.length; i++) {
                widths[i] = i < widths.length - 1
                        ? Math.max(28, preferred[i] * usable / preferredTotal)
                        : Math.max(28, usable - assigned);
                assigned += widths[i];
            }
        }
        int buttonX = buttonLeft;
        // The back and forward buttons are kept in fields so updateButtons can enable them only
        // when their history stack is non-empty.
        backButton = addRenderableWidget(Button.builder(Component.translatable("mcacrime.guide.back"), b -> goBack())
                .bounds(buttonX, y, widths[0], 20).build());
        buttonX += widths[0] + gap;
        forwardButton = addRenderableWidget(Button.builder(
                        Component.translatable("mcacrime.guide.forward"), b -> goForward())
                .bounds(buttonX, y, widths[1], 20).build());
        buttonX += widths[1] + gap;
        addRenderableWidget(Button.builder(Component.translatable("mcacrime.guide.read_aloud"), b -> readAloud())
                .bounds(buttonX, y, widths[2], 20).build());
        buttonX += widths[2] + gap;
        // chapter.next() is evaluated at click time, so the button follows whichever chapter is
        // shown then.
        addRenderableWidget(Button.builder(Component.translatable("mcacrime.guide.next_button"),
                        b -> open(chapter.next(), true))
                .bounds(buttonX, y, widths[3], 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(doneX, y, doneW, 20).build());

        // Order matters: filter sets listed, which ensureChapterVisible indexes, and layout then
        // computes contentHeight, clamps the scroll and syncs the history buttons that exist only
        // from this point.
        filter(search.getValue());
        ensureChapterVisible();
        layout();
    }

    /** Turns the active chapter into wrapped, styled rows. Run again whenever the chapter or width
     *  changes, never per frame. */
    private void layout() {
        rows.clear();
        // Wrap width leaves room for the text inset and the scrollbar lane at the body's right
        // edge, and never drops below 60 px.
        int wrap = Math.max(60, bodyW - MARGIN - 4);
        // True only when a local player exists; Command blocks that need a permission level are
        // kept only if that player has it.
        boolean hasLocalPlayer = minecraft != null && minecraft.player != null;
        for (GuideBlock block : chapter.blocks()) {
            if (block instanceof GuideBlock.Heading heading) {
                // Headings get 4 px of space above them; text and steps get their spacing below.
                gap(4);
                text(Component.translatable(heading.key()), HEADING, 0, wrap);
            } else if (block instanceof GuideBlock.Text t) {
                // Text blocks pass their keybind names through GuideText.keybinds as translation
                // arguments.
                text(Component.translatable(t.key(), GuideText.keybinds(t.keybinds())), TEXT, 0, wrap);
                gap(2);
            } else if (block instanceof GuideBlock.Step step) {
                // The first line of a step is drawn as normal text; every further line is indented
                // one margin and muted.
                List<Component> lines = GuideText.step(step);
                text(lines.get(0), TEXT, 0, wrap);
                for (int i = 1; i < lines.size(); i++) {
                    text(lines.get(i), MUTED, MARGIN, wrap - MARGIN);
                }
                gap(3);
            } else if (block instanceof GuideBlock.Items items) {
                // Ids that resolve to an empty stack are dropped, and a block left with no stacks
                // adds no row at all.
                List<ItemStack> stacks = new ArrayList<>();
                for (String id : items.itemIds()) {
                    ItemStack stack = GuideText.stack(id);
                    if (!stack.isEmpty()) {
                        stacks.add(stack);
                    }
                }
                if (!stacks.isEmpty()) {
                    rows.add(new ItemsRow(stacks));
                }
            } else if (block instanceof GuideBlock.Recipe recipe) {
                // Only the id is stored; the recipe itself is looked up on every draw by
                // drawRecipe.
                rows.add(new RecipeRow(recipe.recipeId()));
            } else if (block instanceof GuideBlock.Diagram diagram) {
                rows.add(diagramRow(diagram, wrap));
            } else if (block instanceof GuideBlock.Command command) {
                // Hidden for players who cannot run it.
                if (command.permission() > 0 && !(hasLocalPlayer && minecraft.player.hasPermissions(command.permission()))) {
                    continue;
                }
                text(Component.literal(command.command()).withStyle(ChatFormatting.YELLOW).append(" ")
                        .append(Component.translatable(command.key()).withStyle(ChatFormatting.GRAY)), TEXT, 0, wrap);
            } else if (block instanceof GuideBlock.Live) {
                // Live blocks list this chapter's server rule values, or a single notice when
                // ServerRulesView has nothing available.
                gap(4);
                text(Component.translatable("mcacrime.guide.rules.header"), HEADING, 0, wrap);
                if (!ServerRulesView.available()) {
                    text(Component.translatable("mcacrime.guide.rules.unavailable"), MUTED, MARGIN, wrap - MARGIN);
                } else {
                    for (String rule : GuideText.rules(chapter)) {
                        // A rule with no value is passed to ruleValue as null.
                        text(Component.translatable(GuideText.ruleKey(rule),
                                        GuideText.ruleValue(ServerRulesView.value(rule).orElse(null))),
                                MUTED, MARGIN, wrap - MARGIN);
                    }
                }
            }
        }
        // Every chapter ends with a related-links row and a next-chapter row; with no related
        // chapters the first row holds only its label.
        gap(6);
        rows.add(linkRow(Component.translatable("mcacrime.guide.related"), chapter.related(), wrap));
        rows.add(linkRow(Component.translatable("mcacrime.guide.next_label"), List.of(chapter.next()), wrap));

        // The content may now be shorter than before, so the scroll offset is re-clamped, and the
        // history buttons are refreshed here because every navigation path ends in layout.
        contentHeight = 0;
        for (Row row : rows) {
            contentHeight += row.height();
        }
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        updateButtons();
    }

    /**
     * Splits a component into lines no wider than wrap, at least 20 px, and adds one TextRow per
     * line, each ROW high.
     */
    private void text(Component component, int color, int indent, int wrap) {
        for (FormattedCharSequence line : font.split(component, Math.max(20, wrap))) {
            rows.add(new TextRow(line, color, indent));
        }
    }

    /**
     * Adds blank vertical space of the given height.
     */
    private void gap(int pixels) {
        rows.add(new GapRow(pixels));
    }

    /** A row of chapter links after a label; targets wrap onto further lines when the panel is too narrow. */
    private LinkRow linkRow(Component label, List<GuideChapter> targets, int wrap) {
        // Positions are relative to the row's origin and x starts just past the label; drawnOnLine
        // is true when the label has width, so even the first target may wrap below it.
        int x = font.width(label) + MARGIN - 2;
        int y = 0;
        boolean drawnOnLine = x > MARGIN - 2;
        List<LinkHit> hits = new ArrayList<>(targets.size());
        for (GuideChapter target : targets) {
            Component title = Component.translatable(target.titleKey());
            int titleWidth = font.width(title);
            if (drawnOnLine && x + titleWidth > wrap) {
                // Wrap to a slightly indented start of the next line.
                x = Math.min(MARGIN, Math.max(0, wrap - MARGIN * 2 - 4));
                y += ROW + 2;
                drawnOnLine = false;
            }
            // A title still wider than the panel is truncated when drawn; its hit area follows the
            // visible rectangle.
            int maxTargetWidth = Math.max(MARGIN * 2 + 4, wrap - x);
            // Example: label 50 px and wrap 200 give x = 56; a 160 px title overflows (216 > 200),
            // wraps to x = 8, y = 13 with hit width 160, and x moves to 178, so a following 40 px
            // title wraps again to y = 26.
            int hitWidth = Math.min(titleWidth, maxTargetWidth);
            hits.add(new LinkHit(target, title, x, y, hitWidth));
            x += hitWidth + MARGIN + 2;
            drawnOnLine = true;
        }
        // The row is tall enough for its last line of targets: y of that line plus ROW + 2.
        return new LinkRow(label, hits, y + ROW + 2);
    }

    /**
     * Each cell gets an equal share of the wrap width clamped to 40..90 px, and the row is tall
     * enough for the tallest caption; for example 3 cells and wrap 250 give cellWidth 83, and a
     * two-line caption gives height 18 + 2 + 22 + 4 = 46.
     */
    private DiagramRow diagramRow(GuideBlock.Diagram diagram, int wrap) {
        // The floor of 1 keeps the division valid for a diagram without cells.
        int cells = Math.max(1, diagram.cells().size());
        int cellWidth = Math.max(40, Math.min(90, wrap / cells));
        List<ItemStack> stacks = new ArrayList<>();
        List<List<FormattedCharSequence>> captions = new ArrayList<>();
        int captionLines = 1;
        for (GuideBlock.Diagram.Cell cell : diagram.cells()) {
            // Unlike item rows, empty stacks are kept here so stacks and captions stay
            // index-aligned with the cells; drawRow skips drawing the empty ones.
            stacks.add(GuideText.stack(cell.itemId()));
            List<FormattedCharSequence> caption = font.split(Component.translatable(cell.captionKey()), cellWidth - 4);
            captions.add(caption);
            captionLines = Math.max(captionLines, caption.size());
        }
        return new DiagramRow(stacks, captions, cellWidth, SLOT + 2 + captionLines * ROW + MARGIN / 2);
    }

    /**
     * Does nothing for null or the current chapter, so reopening it neither touches history nor
     * resets the scroll. With remember set, the old chapter goes onto the back stack and forward
     * is cleared, starting a new branch of history.
     */
    private void open(GuideChapter next, boolean remember) {
        if (next == null || next == chapter) {
            return;
        }
        if (remember) {
            back.push(chapter);
            forward.clear();
        }
        chapter = next;
        // Every chapter change also moves the bookmark, so reopening the guide resumes here.
        lastRead = next;
        scroll = 0;
        ensureChapterVisible();
        layout();
        // Narrates the new chapter's title and summary through updateNarrationState.
        triggerImmediateNarration(false);
    }

    /**
     * Steps back one entry, moving the current chapter onto forward so goForward can return to it.
     */
    private void goBack() {
        if (back.isEmpty()) {
            return;
        }
        forward.push(chapter);
        GuideChapter previous = back.pop();
        chapter = previous;
        lastRead = previous;
        scroll = 0;
        ensureChapterVisible();
        layout();
    }

    /**
     * Mirror of goBack: the current chapter goes onto back before the next one is taken from
     * forward.
     */
    private void goForward() {
        if (forward.isEmpty()) {
            return;
        }
        back.push(chapter);
        GuideChapter next = forward.pop();
        chapter = next;
        lastRead = next;
        scroll = 0;
        ensureChapterVisible();
        layout();
    }

    /**
     * Null checks cover layout running before init has created the buttons.
     */
    private void updateButtons() {
        if (backButton != null) {
            backButton.active = !back.isEmpty();
        }
        if (forwardButton != null) {
            forwardButton.active = !forward.isEmpty();
        }
    }

    /**
     * Matches the trimmed, lowercased query as a substring of each chapter's searchable text, so "
     * Jail " and "jail" give the same result; an empty query restores the full list. listScroll is
     * clamped afterwards because the list may have shrunk.
     */
    private void filter(String query) {
        String wanted = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (wanted.isEmpty()) {
            listed = List.of(GuideChapter.values());
            listScroll = Math.max(0, Math.min(listMaxScroll(), listScroll));
            return;
        }
        List<GuideChapter> matches = new ArrayList<>();
        for (GuideChapter each : GuideChapter.values()) {
            if (searchable(each).contains(wanted)) {
                matches.add(each);
            }
        }
        listed = matches;
        listScroll = Math.max(0, Math.min(listMaxScroll(), listScroll));
    }

    /**
     * Scrolls the list just enough to bring the current chapter's row inside the panel, and leaves
     * it alone when the filter hides that chapter. Rows are 13 px apart from a 2 px offset, so
     * index 10 spans 132..143; with listH 100 and listScroll 0 it is below, and listScroll becomes
     * 143 - 100 + 2 = 45 before clamping.
     */
    private void ensureChapterVisible() {
        int index = listed.indexOf(chapter);
        if (index < 0) {
            return;
        }
        int rowTop = MARGIN / 4 + index * (ROW + 2);
        int rowBottom = rowTop + ROW;
        if (rowTop < listScroll) {
            listScroll = rowTop - MARGIN / 4;
        } else if (rowBottom > listScroll + listH) {
            listScroll = rowBottom - listH + MARGIN / 4;
        }
        listScroll = Math.max(0, Math.min(listMaxScroll(), listScroll));
    }

    /** The searchable text of one chapter: its identifier, every alias, and the text of its content keys. */
    private String searchable(GuideChapter each) {
        // Cached per chapter, so the translations are read from I18n only the first time a chapter
        // is searched on this screen.
        return searchText.computeIfAbsent(each, unused -> {
            StringBuilder text = new StringBuilder(each.id()).append(' ');
            each.aliases().forEach(alias -> text.append(alias).append(' '));
            for (String key : each.contentKeys()) {
                text.append(I18n.get(key)).append(' ');
            }
            return text.toString().toLowerCase(Locale.ROOT);
        });
    }

    /**
     * Builds one component from the title and every line GuideText.lines yields, each followed by
     * ". ", and narrates it at once. Permission levels are checked against the local player, and
     * recipes are replaced by a fixed note pointing to the screen.
     */
    private void readAloud() {
        if (minecraft == null) {
            return;
        }
        MutableComponent all = Component.translatable(chapter.titleKey()).append(". ");
        // A null lookup means the server's rule values are unknown.
        Function<String, String> rules = null;
        if (ServerRulesView.available()) {
            rules = rule -> ServerRulesView.value(rule).orElse(null);
        }
        for (Component line : GuideText.lines(chapter,
                rules,
                level -> minecraft.player != null && minecraft.player.hasPermissions(level),
                id -> Component.translatable("mcacrime.guide.recipe.see_screen"),
                List.of())) {
            all.append(line).append(". ");
        }
        minecraft.getNarrator().sayNow(all);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // While the search box is focused it gets the keys; Escape only unfocuses it instead of
        // closing the screen.
        if (search.isFocused()) {
            // 257 and 335 are the GLFW codes for Enter and keypad Enter, and 256 below is Escape.
            if (key == 257 || key == 335) {
                // Enter opens the first match.
                if (!listed.isEmpty()) {
                    open(listed.get(0), true);
                }
                search.setFocused(false);
                return true;
            }
            if (key == 256) {
                search.setFocused(false);
                return true;
            }
            // Other keys, including typing, go to the focused search box through the default
            // handling.
            return super.keyPressed(key, scanCode, modifiers);
        }
        // Ctrl+F jumps to search.
        if (key == 70 && hasControlDown()) {
            setFocused(search);
            search.setFocused(true);
            return true;
        }
        // Alt+Left/Right walk the history.
        if (hasAltDown() && key == 263) {
            goBack();
            return true;
        }
        if (hasAltDown() && key == 262) {
            goForward();
            return true;
        }
        // Down and Up scroll one row, Page Up and Page Down scroll one panel height less one row,
        // and Home and End jump to either end; any key handled here consumes the event.
        switch (key) {
            case 91 -> open(previous(chapter), true);   // [
            case 93 -> open(chapter.next(), true);      // ]
            case 264 -> scrollBy(ROW);
            case 265 -> scrollBy(-ROW);
            case 266 -> scrollBy(-(bodyH - ROW));
            case 267 -> scrollBy(bodyH - ROW);
            case 268 -> scroll = 0;
            case 269 -> scroll = maxScroll();
            default -> {
                return super.keyPressed(key, scanCode, modifiers);
            }
        }
        return true;
    }

    /**
     * Wraps around, so the first chapter's previous is the last; adding all.length before the
     * modulo keeps the index non-negative for ordinal 0.
     */
    private static GuideChapter previous(GuideChapter of) {
        GuideChapter[] all = GuideChapter.values();
        return all[(of.ordinal() + all.length - 1) % all.length];
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Over the list, one wheel notch moves it one row of 13 px, with positive scrollY
        // scrolling up.
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            listScroll = Math.max(0, Math.min(listMaxScroll(), listScroll - scrollY * (ROW + 2)));
            return true;
        }
        // Over the body's columns, one notch scrolls three rows; only x is tested, so the band
        // above and below the body also scrolls it.
        if (mouseX >= bodyX && mouseX <= bodyX + bodyW) {
            scrollBy(-scrollY * ROW * 3);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && mouseX >= listX && mouseX < listX + listW && mouseY >= listY + MARGIN / 4
                && mouseY < listY + listH) {
            // Recovers the row index from the click's offset inside the scrolled list; for example
            // listY 30, listScroll 45 and a click at y 60 give (60 - 30 + 45 - 2) / 13 = 5.6, so
            // row 5.
            int index = (int) ((mouseY - listY + listScroll - MARGIN / 4.0) / (ROW + 2));
            if (index >= 0 && index < listed.size()) {
                open(listed.get(index), true);
                return true;
            }
        }
        // Left clicks inside the body open whichever chapter link lies under the mouse.
        if (button == 0 && mouseX >= bodyX && mouseX < bodyX + bodyW && mouseY >= bodyY && mouseY < bodyY + bodyH) {
            GuideChapter link = linkAt(mouseX, mouseY);
            if (link != null) {
                open(link, true);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * All body scrolling goes through this clamp, so scroll stays within 0..maxScroll().
     */
    private void scrollBy(double amount) {
        scroll = Math.max(0, Math.min(maxScroll(), scroll + amount));
    }

    private int maxScroll() {
        // Leaves MARGIN / 2 px of slack below the last row, and is zero when the content fits.
        return Math.max(0, contentHeight - bodyH + MARGIN / 2);
    }

    private int listMaxScroll() {
        // Total list height is one 13 px step per listed chapter plus the 2 px top offset.
        return Math.max(0, listed.size() * (ROW + 2) + MARGIN / 4 - listH);
    }

    @Nullable
    private GuideChapter linkAt(double mouseX, double mouseY) {
        // Replays drawBody's walk over rows from the same origin, so a click matches what was
        // drawn; only a LinkRow whose band holds the mouse is tested, against each hit's width by
        // ROW rectangle.
        int y = bodyY + MARGIN / 4 - (int) scroll;
        int x = bodyX + MARGIN - 2;
        for (Row row : rows) {
            if (row instanceof LinkRow link && mouseY >= y && mouseY < y + row.height()) {
                for (LinkHit hit : link.hits()) {
                    int hitX = x + hit.relX();
                    int hitY = y + hit.relY();
                    if (mouseX >= hitX && mouseX < hitX + hit.width() && mouseY >= hitY && mouseY < hitY + ROW) {
                        return hit.target();
                    }
                }
            }
            y += row.height();
        }
        return null;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the panels, the chapter list, the header, the body and the key hints; the hovered
        // item from the body is stored so render can draw its tooltip after the widgets.
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        panel(graphics, listX - MARGIN / 4, listY - MARGIN / 4, listW + MARGIN / 2, listH + MARGIN / 2);
        panel(graphics, bodyX - MARGIN / 4, bodyY - MARGIN / 4, bodyW + MARGIN / 2, bodyH + MARGIN / 2);
        drawContents(graphics, mouseX, mouseY);

        // Header: the chapter title, fitted to the body width.
        ScreenText.drawFitted(graphics, font, Component.translatable(chapter.titleKey()).withStyle(ChatFormatting.BOLD),
                bodyX, MARGIN + 2, bodyW, HEADING);

        hoveredThisFrame = drawBody(graphics, mouseX, mouseY);

        // Up to two wrapped lines of the key hint fit in the bottom strip beside the buttons.
        List<FormattedCharSequence> keyLines = font.split(Component.translatable("mcacrime.guide.keys"), listW);
        int keyY = this.height - MARGIN - 19;
        for (int i = 0; i < Math.min(2, keyLines.size()); i++) {
            graphics.drawString(font, keyLines.get(i), listX, keyY + i * (ROW - 2), MUTED, false);
        }
    }

    /** The item tooltip is drawn after super.render so it sits above the widgets. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        ItemStack hovered = hoveredThisFrame;
        if (hovered != null && !hovered.isEmpty()) {
            graphics.renderTooltip(font, hovered, mouseX, mouseY);
        }
    }

    private void panel(GuiGraphics graphics, int x, int y, int w, int h) {
        // Fills the rectangle, then paints a 1 px border along each of its four sides.
        graphics.fill(x, y, x + w, y + h, PANEL);
        graphics.fill(x, y, x + w, y + 1, PANEL_EDGE);
        graphics.fill(x, y + h - 1, x + w, y + h, PANEL_EDGE);
        graphics.fill(x, y, x + 1, y + h, PANEL_EDGE);
        graphics.fill(x + w - 1, y, x + w, y + h, PANEL_EDGE);
    }

    private void drawContents(GuiGraphics graphics, int mouseX, int mouseY) {
        // Rows lying wholly outside the panel are skipped but still advance y, so each row's
        // position stays tied to its index as mouseClicked assumes.
        int y = listY + MARGIN / 4 - (int) listScroll;
        if (listed.isEmpty()) {
            ScreenText.drawWrapped(graphics, font, Component.translatable("mcacrime.guide.search.none"),
                    listX + MARGIN / 2, listY + MARGIN / 4, Math.max(MARGIN * 2 + 4, listW - MARGIN),
                    Math.max(ROW - 2, listH - MARGIN / 2), ROW, MUTED, false);
            return;
        }
        // Reserve a scrollbar lane only when the list can scroll.
        int listMax = listMaxScroll();
        int textRightMargin = listMax > 0 ? MARGIN + 2 : MARGIN;
        // The scissor clips rows only partly inside the panel.
        graphics.enableScissor(listX, listY, listX + listW, listY + listH);
        for (GuideChapter each : listed) {
            if (y + ROW < listY || y > listY + listH) {
                y += ROW + 2;
                continue;
            }
            boolean current = each == chapter;
            // Hover requires the mouse to be inside the panel as well as the row band, so hidden
            // rows never highlight.
            boolean hover = mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH
                    && mouseY >= y - 1 && mouseY < y + ROW + 1;
            if (current || hover) {
                graphics.fill(listX, y - 1, listX + listW, y + ROW, current ? 0x60FFC857 : 0x30FFFFFF);
            }
            ScreenText.drawFitted(graphics, font, Component.translatable(each.titleKey()), listX + MARGIN / 2,
                    y + 1, Math.max(MARGIN + 2, listW - textRightMargin), current ? HEADING : TEXT);
            y += ROW + 2;
        }
        graphics.disableScissor();
        if (listMax > 0) {
            // The thumb height is the visible share of the list, at least 12 px, and its offset
            // follows listScroll / listMax; for example listH 100 and 20 chapters give content
            // 262, bar 96 and thumb 96 * 100 / 262 = 36.
            int barHeight = Math.max(12, listH - MARGIN / 2);
            int listContentHeight = listed.size() * (ROW + 2) + MARGIN / 4;
            int thumbHeight = Math.max(12, barHeight * listH / Math.max(listH, listContentHeight));
            int thumbY = listY + MARGIN / 4 + (int) ((barHeight - thumbHeight)
                    * (listScroll / Math.max(1, listMax)));
            graphics.fill(listX + listW - 3, thumbY, listX + listW - 1, thumbY + thumbHeight, 0xA0FFFFFF);
        }
    }

    @Nullable
    private ItemStack drawBody(GuiGraphics graphics, int mouseX, int mouseY) {
        ItemStack hovered = null;
        graphics.enableScissor(bodyX, bodyY, bodyX + bodyW, bodyY + bodyH);
        int y = bodyY + MARGIN / 4 - (int) scroll;
        int x = bodyX + MARGIN - 2;
        for (Row row : rows) {
            int h = row.height();
            if (y + h >= bodyY && y <= bodyY + bodyH) {
                ItemStack over = drawRow(graphics, row, x, y, mouseX, mouseY);
                if (over != null) {
                    hovered = over;
                }
            }
            y += h;
        }
        graphics.disableScissor();

        // Scrollbar for the body.
        if (contentHeight > bodyH) {
            int barHeight = bodyH - MARGIN / 2;
            int thumbHeight = Math.max(12, barHeight * bodyH / contentHeight);
            int thumbY = bodyY + MARGIN / 4 + (int) ((barHeight - thumbHeight)
                    * (scroll / Math.max(1, maxScroll())));
            graphics.fill(bodyX + bodyW - 4, thumbY, bodyX + bodyW - 2, thumbY + thumbHeight, 0xA0FFFFFF);
        }
        // Rows partly outside the body can still report a hover over their clipped part, so the
        // result is dropped unless the mouse is within the body's height.
        boolean inside = mouseY >= bodyY && mouseY <= bodyY + bodyH;
        return inside ? hovered : null;
    }

    @Nullable
    private ItemStack drawRow(GuiGraphics graphics, Row row, int x, int y, int mouseX, int mouseY) {
        if (row instanceof TextRow text) {
            graphics.drawString(font, text.line(), x + text.indent(), y, text.color(), false);
            return null;
        }
        if (row instanceof ItemsRow items) {
            // Icons are 16 px and placed every 20 px; only the icon itself counts for hover.
            int ix = x;
            ItemStack over = null;
            for (ItemStack stack : items.stacks()) {
                graphics.renderItem(stack, ix, y);
                if (mouseX >= ix && mouseX < ix + 16 && mouseY >= y && mouseY < y + 16) {
                    over = stack;
                }
                ix += 20;
            }
            return over;
        }
        if (row instanceof RecipeRow recipe) {
            return drawRecipe(graphics, recipe.recipeId(), x, y, mouseX, mouseY);
        }
        if (row instanceof DiagramRow diagram) {
            ItemStack over = null;
            for (int i = 0; i < diagram.stacks().size(); i++) {
                int cx = x + i * diagram.cellWidth();
                ItemStack stack = diagram.stacks().get(i);
                // The icon sits centred in its cell, then 6 px to the left.
                int iconX = cx + (diagram.cellWidth() - 16) / 2 - 6;
                if (!stack.isEmpty()) {
                    graphics.renderItem(stack, iconX, y);
                    if (mouseX >= iconX && mouseX < iconX + 16 && mouseY >= y && mouseY < y + 16) {
                        over = stack;
                    }
                }
                if (i + 1 < diagram.stacks().size()) {
                    // Arrow between consecutive cells.
                    graphics.drawString(font, "\u2192", cx + diagram.cellWidth() - 10, y + 4, MUTED, false);
                }
                // Captions start just below the slot, one ROW per line, matching the height
                // computed by diagramRow.
                int ly = y + SLOT + MARGIN / 4;
                for (FormattedCharSequence line : diagram.captions().get(i)) {
                    graphics.drawString(font, line, cx, ly, MUTED, false);
                    ly += ROW;
                }
            }
            return over;
        }
        if (row instanceof LinkRow link) {
            // The label is fitted to the body width; the targets use the positions and widths
            // fixed by linkRow.
            int maxW = Math.max(MARGIN * 5, bodyW - MARGIN - 4);
            ScreenText.drawFitted(graphics, font, link.label(), x, y, maxW, MUTED);
            for (LinkHit hit : link.hits()) {
                int hitX = x + hit.relX();
                int hitY = y + hit.relY();
                boolean hover = mouseY >= hitY && mouseY < hitY + ROW && mouseX >= hitX && mouseX < hitX + hit.width();
                // Each chapter name is fitted to its hit width and underlined while hovered.
                Component styled = hit.title().copy().withStyle(hover ? ChatFormatting.UNDERLINE : ChatFormatting.RESET);
                ScreenText.drawFitted(graphics, font, styled, hitX, hitY, hit.width(), LINK);
            }
        }
        return null;
    }

    /**
     * Draws a recipe from the client's synchronized recipe manager: the input grid, an arrow, the result slot
     * and the result's name. Ingredients with several options cycle through them once per second.
     */
    @Nullable
    private ItemStack drawRecipe(GuiGraphics graphics, String id, int x, int y, int mouseX, int mouseY) {
        int maxW = Math.max(MARGIN * 5, bodyW - MARGIN - 4);
        Recipe<?> recipe = loaded(id);
        if (recipe == null) {
            ScreenText.drawWrapped(graphics, font,
                    Component.translatable("mcacrime.guide.recipe.missing", id), x, y + 2, maxW, SLOT * 3, ROW, MUTED, false);
            return null;
        }
        // The registry access is needed to read the result item of the recipe.
        RegistryAccess access = minecraft != null && minecraft.level != null ? minecraft.level.registryAccess() : null;
        ItemStack result = access == null ? ItemStack.EMPTY : recipe.getResultItem(access);
        // A recipe whose result item is empty gets a notice instead of a grid.
        if (result.isEmpty()) {
            ScreenText.drawWrapped(graphics, font, Component.translatable("mcacrime.guide.recipe.special"), x, y + 2,
                    maxW, SLOT * 3, ROW, MUTED, false);
            return null;
        }

        List<Ingredient> ingredients = recipe.getIngredients();
        ItemStack over = null;
        int gridW = 3;
        int gridH = 3;
        // Cooking and single-item recipes have one input, so they get a 1x1 grid and a different
        // arrow.
        boolean single = recipe instanceof AbstractCookingRecipe || recipe instanceof SingleItemRecipe;
        if (single) {
            gridW = 1;
            gridH = 1;
        }
        // Shaped recipes are laid out by their own width, so in a 2-wide recipe ingredient 2
        // starts the second line; other recipes fill the grid row by row.
        int shapedW = recipe instanceof ShapedRecipe shaped ? shaped.getWidth() : 0;
        // Whole seconds since an arbitrary start pick the option shown; with three options, second
        // 7 shows options[1].
        long tick = Util.getMillis() / 1_000L;
        // No more than nine ingredients are drawn, the size of the 3x3 grid.
        for (int i = 0; i < ingredients.size() && i < 9; i++) {
            int column = shapedW > 0 ? i % shapedW : i % gridW;
            int line = shapedW > 0 ? i / shapedW : i / gridW;
            int sx = x + column * SLOT;
            int sy = y + line * SLOT;
            slot(graphics, sx, sy);
            ItemStack[] options = ingredients.get(i).getItems();
            if (options.length > 0) {
                ItemStack shown = options[(int) (tick % options.length)];
                graphics.renderItem(shown, sx + 1, sy + 1);
                if (mouseX >= sx && mouseX < sx + SLOT && mouseY >= sy && mouseY < sy + SLOT) {
                    over = shown;
                }
            }
        }
        // Cells not covered by an ingredient are drawn as empty slots, so the grid keeps its full
        // shape.
        for (int i = 0; i < gridW * gridH; i++) {
            int column = i % gridW;
            int index = shapedW > 0 ? (column < shapedW ? (i / gridW) * shapedW + column : -1) : i;
            if (index < 0 || index >= ingredients.size()) {
                slot(graphics, x + column * SLOT, y + (i / gridW) * SLOT);
            }
        }

        // For a 3x3 grid the arrow sits at x + 62 and midY = y + 23, and the result slot is drawn
        // 5 px above midY.
        int arrowX = x + gridW * SLOT + MARGIN;
        int midY = y + gridH * SLOT / 2 - MARGIN / 2;
        graphics.drawString(font, single ? "\u2668 \u2192" : "\u2192", arrowX, midY, TEXT, false);
        int resultX = arrowX + (single ? MARGIN * 3 + 2 : MARGIN * 2);
        slot(graphics, resultX, midY - 5);
        graphics.renderItem(result, resultX + 1, midY - 4);
        graphics.renderItemDecorations(font, result, resultX + 1, midY - 4);
        if (mouseX >= resultX && mouseX < resultX + SLOT && mouseY >= midY - 5 && mouseY < midY + SLOT - 5) {
            over = result;
        }

        // The result name wraps to the right of the result slot, bounded by the body's right edge
        // and by the bottom of the three-slot band.
        int nameX = resultX + SLOT + MARGIN / 2 + 2;
        int nameMaxW = Math.max(MARGIN * 3, bodyX + bodyW - (MARGIN - 2) - nameX);
        ScreenText.drawWrapped(graphics, font, result.getHoverName(), nameX, midY, nameMaxW,
                Math.max(ROW - 2, y + SLOT * 3 - midY), ROW, TEXT, false);
        return over;
    }

    private void slot(GuiGraphics graphics, int x, int y) {
        // Builds the slot from three fills, each later one painted over part of the previous.
        graphics.fill(x, y, x + SLOT, y + SLOT, 0xFF8B8B8B);
        graphics.fill(x, y, x + SLOT - 1, y + SLOT - 1, 0xFF373737);
        graphics.fill(x + 1, y + 1, x + SLOT - 1, y + SLOT - 1, 0xFF555555);
    }

    @Nullable
    private Recipe<?> loaded(String id) {
        // Returns null for an id that does not parse, for no loaded level, or for an id absent
        // from the client's recipe manager; drawRecipe shows the missing notice in all three
        // cases.
        ResourceLocation key = ResourceLocation.tryParse(id);
        if (key == null || minecraft == null || minecraft.level == null) {
            return null;
        }
        return minecraft.level.getRecipeManager().byKey(key).map(RecipeHolder::value).orElse(null);
    }

    @Override
    protected void updateNarrationState(NarrationElementOutput output) {
        // Narration leads with the chapter's title and summary before the focused widget.
        output.add(NarratedElementType.TITLE, Component.translatable("mcacrime.guide.narration",
                Component.translatable(chapter.titleKey()),
                Component.translatable(chapter.summaryKey())));
        super.updateNarratedWidget(output);
    }

    @Override
    public void onClose() {
        // Bookmarks the current chapter before returning to the parent screen.
        lastRead = chapter;
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the guide is open.
        return false;
    }

    /**
     * Every row reports a fixed height; layout sums them and drawBody and linkAt step by them, so
     * a height must match what drawRow paints.
     */
    private sealed interface Row permits TextRow, ItemsRow, RecipeRow, DiagramRow, GapRow, LinkRow {
        int height();
    }

    private record TextRow(FormattedCharSequence line, int color, int indent) implements Row {
        public int height() {
            return ROW;
        }
    }

    private record ItemsRow(List<ItemStack> stacks) implements Row {
        public int height() {
            // One slot of icons plus 4 px of spacing, 22 px in all.
            return SLOT + MARGIN / 2;
        }
    }

    /** Recipe rows look up their recipe at draw time. Three slot rows plus a little spacing. */
    private record RecipeRow(String recipeId) implements Row {
        public int height() {
            return SLOT * 3 + 6;
        }
    }

    /**
     * height is precomputed by diagramRow from the tallest caption.
     */
    private record DiagramRow(List<ItemStack> stacks, List<List<FormattedCharSequence>> captions,
                              int cellWidth, int height) implements Row {
    }

    private record GapRow(int height) implements Row {
    }

    /**
     * Clickable title with its position relative to its row and the width it is drawn and
     * hit-tested at.
     */
    private record LinkHit(GuideChapter target, Component title, int relX, int relY, int width) {
    }

    private record LinkRow(Component label, List<LinkHit> hits, int height) implements Row {
    }

    /** Forgets the bookmark. */
    public static void forgetBookmark() {
        // A guide opened afterwards without a chapter starts at FIRST_STEPS again.
        lastRead = null;
    }
}
