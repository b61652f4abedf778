/*
 * Shows a two-column decree menu built entirely from one server-sent menu snapshot, which the
 * screen only reads. Every widget is discarded and recreated by rebuild whenever the page, the
 * selection or the chosen reason changes, so the mutable fields are the only state kept between
 * rebuilds. Issuing and withdrawing first open a confirmation screen, whose callback sends an
 * action packet carrying the snapshot's menu id and revision. renderBackground paints the panel
 * art and fixed text underneath the buttons.
 */
package dev.selradex.mcacrime.client.screen;

import dev.selradex.mcacrime.action.ActionLegality;
import dev.selradex.mcacrime.decree.DecreeMenuService;
import dev.selradex.mcacrime.decree.DecreeReason;
import dev.selradex.mcacrime.network.CrimeNetwork;
import dev.selradex.mcacrime.network.DecreeActionC2SPacket;
import dev.selradex.mcacrime.network.DecreeMenuS2CPacket;
import dev.selradex.mcacrime.util.TickFormat;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The royal-decree menu.
 *
 * <p>Two columns on one screen: decree candidates on the left and the currently open decrees on the
 * right. Issue and withdraw each go through {@link CrimeConfirmationScreen} before the action is sent
 * to the server.
 */
public final class RoyalDecreeScreen extends Screen {

	/**
	 * Panel size in pixels. The panel is centred in the window, and every widget and text position
	 * is an offset from its top-left corner.
	 */
	private static final int PANEL_W = 320;
	private static final int PANEL_H = 236;
	/**
	 * Rows per page in each column. Four rows at a 22-pixel pitch from top+46 end at top+132, just
	 * above the paging arrows at top+138.
	 */
	private static final int PAGE_SIZE = 4;

	private final DecreeMenuS2CPacket packet;
	private final Screen parent;

	/**
	 * Zero-based page indexes, kept separately for each column.
	 */
	private int candidatePage;
	private int openPage;
	/**
	 * An absolute index into the candidate list, not a slot on the page. -1 means nothing is
	 * selected.
	 */
	private int selected = -1;
	/**
	 * The reason sent with an issue action. Only the cycler button changes it.
	 */
	private DecreeReason reason = DecreeReason.TRESPASS;

	public RoyalDecreeScreen(DecreeMenuS2CPacket packet, Screen parent) {
		super(Component.translatable("gui.mcacrime.decree.title"));
		this.packet = packet;
		this.parent = parent;
	}

	private DecreeMenuService.Menu menu() {
		return packet.menu();
	}

	@Override
	protected void init() {
		rebuild();
	}

	/**
	 * Clears all widgets before adding them again, so each rebuild shows the current page,
	 * selection and reason without leaving stale buttons behind.
	 */
	private void rebuild() {
		clearWidgets();
		int left = (width - PANEL_W) / 2;
		int top = (height - PANEL_H) / 2;

		// Left column - candidates. A candidate row selects; ineligible ones stay disabled with the reason.
		List<DecreeMenuService.Candidate> rows = menu().candidates();
		// Page 1 starts at index 4 and shows at most indexes 4 to 7. It stops early when the list
		// runs out.
		int start = candidatePage * PAGE_SIZE;
		for (int slot = 0; slot < PAGE_SIZE && start + slot < rows.size(); slot++) {
			int index = start + slot;
			DecreeMenuService.Candidate row = rows.get(index);
			// The selected candidate is marked by wrapping its name in arrows. The mark shows
			// because each click rebuilds the buttons.
			Component label = index == selected
					? Component.literal("> ").append(row.name()).append(" <") : row.name();
			Button button = Button.builder(label, b -> {
				selected = index;
				rebuild();
			}).bounds(left + 10, top + 46 + slot * 22, 150, 20).build();
			// Ineligible candidates are drawn but can't be clicked, so this button can never make
			// them the selection.
			button.active = row.eligible();
			if (!row.eligible() && !row.reasonKey().isEmpty()) {
				button.setTooltip(Tooltip.create(Component.translatable(row.reasonKey())));
			}
			addRenderableWidget(button);
		}
		// Changing the candidate page clears the selection, because the selected index may no
		// longer be on screen.
		if (candidatePage > 0) {
			addRenderableWidget(Button.builder(Component.literal("<"), b -> {
				candidatePage--;
				selected = -1;
				rebuild();
			}).bounds(left + 10, top + 138, 20, 20).build());
		}
		// The next arrow appears only when rows remain past this page. With 9 candidates on page
		// 1, (1+1)*4 = 8 < 9, so the arrow leads to page 2, which holds index 8.
		if ((candidatePage + 1) * PAGE_SIZE < rows.size()) {
			addRenderableWidget(Button.builder(Component.literal(">"), b -> {
				candidatePage++;
				selected = -1;
				rebuild();
			}).bounds(left + 140, top + 138, 20, 20).build());
		}

		// Reason cycler, then the issue button for the selected candidate.
		addRenderableWidget(Button.builder(
				Component.translatable("gui.mcacrime.decree.reason",
						Component.translatable(reason.labelKey())),
				b -> {
					// Steps to the next reason in declaration order. The modulo wraps from the
					// last reason back to the first.
					DecreeReason[] values = DecreeReason.values();
					reason = values[(reason.ordinal() + 1) % values.length];
					rebuild();
				}).bounds(left + 10, top + 162, 150, 20).build());
		Button issue = Button.builder(Component.translatable("gui.mcacrime.decree.issue"),
				b -> confirmIssue()).bounds(left + 10, top + PANEL_H - 28, 150, 20).build();
		// Enabled only for an in-range, eligible selection. confirmIssue checks the same bounds
		// again before it reads the list.
		issue.active = selected >= 0 && selected < rows.size() && rows.get(selected).eligible();
		addRenderableWidget(issue);

		// Right column - withdraw. Each row is one open decree.
		List<DecreeMenuService.OpenRow> open = menu().open();
		// The open-decree column pages the same way as the candidates but has no selection, so
		// changing its page resets nothing.
		int openStart = openPage * PAGE_SIZE;
		for (int slot = 0; slot < PAGE_SIZE && openStart + slot < open.size(); slot++) {
			DecreeMenuService.OpenRow row = open.get(openStart + slot);
			addRenderableWidget(Button.builder(
					Component.translatable("gui.mcacrime.decree.withdraw_row", row.name()),
					b -> confirmWithdraw(row))
					.bounds(left + 170, top + 46 + slot * 22, 140, 20)
					.tooltip(Tooltip.create(Component.translatable("gui.mcacrime.decree.open_row",
							Component.translatable("mcacrime.decree.reason." + row.reasonId()),
							TickFormat.compact(row.remainingTicks()))))
					.build());
		}
		if (openPage > 0) {
			addRenderableWidget(Button.builder(Component.literal("<"), b -> {
				openPage--;
				rebuild();
			}).bounds(left + 170, top + 138, 20, 20).build());
		}
		if ((openPage + 1) * PAGE_SIZE < open.size()) {
			addRenderableWidget(Button.builder(Component.literal(">"), b -> {
				openPage++;
				rebuild();
			}).bounds(left + 290, top + 138, 20, 20).build());
		}

		addRenderableWidget(Button.builder(Component.translatable("gui.cancel"),
				b -> onClose()).bounds(left + 170, top + PANEL_H - 28, 140, 20).build());
	}

	/**
	 * Does nothing without a valid selection or a client instance. Otherwise it hands the row and
	 * the reason to a confirmation screen, passing this screen along.
	 */
	private void confirmIssue() {
		List<DecreeMenuService.Candidate> rows = menu().candidates();
		if (selected < 0 || selected >= rows.size() || minecraft == null) {
			return;
		}
		DecreeMenuService.Candidate row = rows.get(selected);
		// Copied into a local so the callback sends the reason chosen when confirmation opened,
		// even if the field changes before the callback runs.
		DecreeReason chosen = reason;
		minecraft.setScreen(new CrimeConfirmationScreen(this,
				Component.translatable("gui.mcacrime.decree.issue"),
				row.name(), ActionLegality.LAWFUL,
				() -> send(DecreeMenuService.Op.ISSUE, row.player(), chosen.id())));
	}

	/**
	 * Withdraw targets the open decree's own id rather than a player, and sends an empty reason
	 * id.
	 */
	private void confirmWithdraw(DecreeMenuService.OpenRow row) {
		if (minecraft == null) {
			return;
		}
		minecraft.setScreen(new CrimeConfirmationScreen(this,
				Component.translatable("gui.mcacrime.decree.withdraw"),
				row.name(), ActionLegality.LAWFUL,
				() -> send(DecreeMenuService.Op.WITHDRAW, row.decree(), "")));
	}

	/**
	 * Each action gets a fresh random UUID. It also carries the menu id and revision of the
	 * snapshot this screen was built from.
	 */
	private void send(DecreeMenuService.Op op, UUID subject, String reasonId) {
		CrimeNetwork.sendToServer(new DecreeActionC2SPacket(
				UUID.randomUUID(), menu().id(), menu().revision(), op, subject, reasonId));
	}

	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Draws the default backdrop first so the panel and its text sit on top of it. The buttons
		// added in rebuild are drawn over all of this.
		super.renderBackground(graphics, mouseX, mouseY, partialTick);
		int left = (width - PANEL_W) / 2;
		int top = (height - PANEL_H) / 2;
		CrimeSprites.panel(graphics, left, top, PANEL_W, PANEL_H);
		Font font = this.font;

		ScreenText.drawFittedCentered(graphics, font, title, left + PANEL_W / 2, top + 8, PANEL_W - 20, 0x404040, false);
		ScreenText.drawFittedCentered(graphics, font, menu().village(), left + PANEL_W / 2, top + 20, PANEL_W - 20, 0x646464, false);

		ScreenText.drawFitted(graphics, font, Component.translatable("gui.mcacrime.decree.present"),
				left + 10, top + 34, 150, 0x404040);
		ScreenText.drawFitted(graphics, font, Component.translatable("gui.mcacrime.decree.open"),
				left + 170, top + 34, 140, 0x404040);

		// Placeholder text for an empty column. An 80-pixel area at an 11-pixel step fits 7 lines
		// of 9-pixel font.
		if (menu().candidates().isEmpty()) {
			ScreenText.drawWrapped(graphics, font, Component.translatable("gui.mcacrime.decree.nobody"),
					left + 12, top + 52, 146, 80, font.lineHeight + 2, 0x646464, false);
		}
		if (menu().open().isEmpty()) {
			ScreenText.drawWrapped(graphics, font, Component.translatable("gui.mcacrime.decree.none_open"),
					left + 172, top + 52, 136, 80, font.lineHeight + 2, 0x646464, false);
		}

		// The fine appears only when the menu is payable. The duration appears in both messages.
		Component terms = menu().payable()
				? Component.translatable("gui.mcacrime.decree.terms",
						TickFormat.compact(menu().durationTicks()), menu().fine())
				: Component.translatable("gui.mcacrime.decree.terms_unpayable",
						TickFormat.compact(menu().durationTicks()));
		// The 21-pixel area at a step of lineHeight+1 fits 2 lines of 9-pixel font. It sits
		// between the reason cycler, which ends at top+182, and the bottom buttons at top+208.
		ScreenText.drawWrapped(graphics, font, terms, left + 10, top + PANEL_H - 51, PANEL_W - 20,
				21, font.lineHeight + 1, 0x646464, false);
	}

	/**
	 * Returning false keeps a single-player world running while the menu is open.
	 */
	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/**
	 * Goes back to the screen that opened this one instead of closing outright. A null parent
	 * closes the GUI.
	 */
	@Override
	public void onClose() {
		if (minecraft != null) {
			minecraft.setScreen(parent);
		}
	}
}
