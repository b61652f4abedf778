/*
 * Builds the evidence subcommands on top of EvidenceService. Status shows the store and provider
 * state to operators at level 2. Cases lists up to twelve of the player's cases as rows, and
 * clicking a row runs view with that case's short id. View prints one case, and note and attach
 * add to one case. The case argument is always resolved through EvidenceService.resolve first.
 * Note and attach share a handler that takes the action as a function of player and record.
 */
package dev.selradex.mcacrime.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.selradex.mcacrime.evidence.EvidenceAdapters;
import dev.selradex.mcacrime.evidence.EvidenceService;
import dev.selradex.mcacrime.evidence.EvidenceStore;
import dev.selradex.mcacrime.ledger.CrimeRecord;

import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /crime evidence status|cases|view|note|attach} — the player-facing view
 * of case evidence: listing cases, viewing one, and attaching notes or held items.
 */
public final class EvidenceCommand {
    /** Most cases listed at once. */
    private static final int LIST_LIMIT = 12;

    private EvidenceCommand() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        return Commands.literal("evidence")
                .then(Commands.literal("status").requires(s -> s.hasPermission(2))
                        .executes(EvidenceCommand::status))
                .then(Commands.literal("cases").executes(EvidenceCommand::cases))
                .then(Commands.literal("view")
                        .then(Commands.argument("case", StringArgumentType.word())
                                .executes(EvidenceCommand::view)))
                .then(Commands.literal("note")
                        .then(Commands.argument("case", StringArgumentType.word())
                                .then(Commands.argument("text", StringArgumentType.greedyString())
                                        .executes(ctx -> attach(ctx, (p, c) -> EvidenceService.attachNote(p, c,
                                                StringArgumentType.getString(ctx, "text")))))))
                .then(Commands.literal("attach")
                        .then(Commands.argument("case", StringArgumentType.word())
                                .executes(ctx -> attach(ctx, EvidenceService::attachHeldItem))));
    }

    private static int status(CommandContext<CommandSourceStack> ctx) {
        EvidenceStore store = EvidenceService.store(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(() -> Component.translatable("mcacrime.evidence.status.header",
                EvidenceService.enabled(), store.size(), store.cases()), false);
        // Prints one status line for each of the two adapter ids named here.
        for (String id : new String[] {"exposure", "evidence"}) {
            ctx.getSource().sendSuccess(() -> Component.translatable("mcacrime.evidence.status.provider",
                    id, EvidenceAdapters.status(id)), false);
        }
        return 1;
    }

    private static int cases(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // At most LIST_LIMIT records come back; casesFor decides which ones.
        List<CrimeRecord> cases = EvidenceService.casesFor(player, LIST_LIMIT);
        if (cases.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable("mcacrime.evidence.cases.none"));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.translatable("mcacrime.evidence.cases.header", cases.size()), false);
        for (CrimeRecord record : cases) {
            String id = EvidenceService.shortId(record.id());
            // Each row shows the short id, the record type's path, the player's access as a
            // translated key built from the lowercased access name, and the number of stored
            // evidence items for the case. Locale.ROOT keeps the lowercasing the same on every
            // server locale.
            Component row = Component.translatable("mcacrime.evidence.cases.row",
                    id, record.type().getPath(),
                    Component.translatable("mcacrime.evidence.access."
                            + EvidenceService.access(player, record).name().toLowerCase(Locale.ROOT)),
                    EvidenceService.store(player.getServer()).forCase(record.id()).size())
                    .withStyle(Style.EMPTY
                            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                    "/crime evidence view " + id))
                            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                    Component.translatable("mcacrime.evidence.cases.hover"))));
            // The row is built once outside the lambda, which only hands it back.
            ctx.getSource().sendSuccess(() -> row, false);
        }
        return cases.size();
    }

    private static int view(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        var record = EvidenceService.resolve(player, StringArgumentType.getString(ctx, "case"));
        if (record.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable("mcacrime.evidence.outcome.no_case"));
            return 0;
        }
        List<Component> lines = EvidenceService.caseLines(player, record.get());
        // Lines are sent in the order caseLines returns them, and the result is their count.
        lines.forEach(line -> ctx.getSource().sendSuccess(() -> line, false));
        return lines.size();
    }

    private static int attach(CommandContext<CommandSourceStack> ctx,
                              BiFunction<ServerPlayer, CrimeRecord, EvidenceService.Outcome> action)
            throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        var record = EvidenceService.resolve(player, StringArgumentType.getString(ctx, "case"));
        if (record.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable("mcacrime.evidence.outcome.no_case"));
            return 0;
        }
        // The action receives the resolved record, never the raw case text.
        var outcome = action.apply(player, record.get());
        // The outcome's key is translated with the case's short id as its argument, for success
        // and failure alike.
        var message = Component.translatable(outcome.key(), EvidenceService.shortId(record.get().id()));
        if (outcome.ok()) {
            // Success is shown on a green copy, so the shared message itself is left unstyled.
            ctx.getSource().sendSuccess(() -> message.copy().withStyle(ChatFormatting.GREEN), false);
            return 1;
        }
        ctx.getSource().sendFailure(message);
        return 0;
    }
}
