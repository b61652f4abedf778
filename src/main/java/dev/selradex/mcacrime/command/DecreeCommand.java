/*
 * Wires the decree subcommands to DecreeService and turns its outcomes into chat feedback. Issue,
 * withdraw, pay and list act for the calling player, so they fail with a command error when the
 * source is not a player. Void needs permission level 3 and may run without a player. A refusal
 * from the service is shown through its message key and returns 0, while success returns 1 or a
 * count. A separate diagnostic prints capitals data and decree totals; tree does not register it.
 */
package dev.selradex.mcacrime.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.selradex.mcacrime.decree.DecreeProvenance;
import dev.selradex.mcacrime.decree.DecreeReason;
import dev.selradex.mcacrime.decree.DecreeService;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /crime decree} — issuing, withdrawing, paying, listing and voiding
 * decrees. Every branch routes through {@link DecreeService}.
 */
public final class DecreeCommand {
    private DecreeCommand() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        return Commands.literal("decree")
                .then(Commands.literal("issue")
                        .then(Commands.argument("target", EntityArgument.player())
                                .executes(ctx -> issue(ctx, DecreeReason.OTHER.id()))
                                .then(Commands.argument("reason", StringArgumentType.word())
                                        .suggests((ctx, sb) -> SharedSuggestionProvider.suggest(
                                                java.util.Arrays.stream(DecreeReason.values()).map(DecreeReason::id), sb))
                                        .executes(ctx -> issue(ctx, StringArgumentType.getString(ctx, "reason"))))))
                .then(Commands.literal("withdraw")
                        .then(Commands.argument("target", GameProfileArgument.gameProfile())
                                .executes(DecreeCommand::withdraw)))
                .then(Commands.literal("pay").executes(DecreeCommand::pay))
                .then(Commands.literal("list").executes(DecreeCommand::list))
                .then(Commands.literal("void")
                        .requires(src -> src.hasPermission(3))
                        .then(Commands.argument("target", GameProfileArgument.gameProfile())
                                .executes(DecreeCommand::voidDecrees)));
    }

    private static int issue(CommandContext<CommandSourceStack> ctx, String rawReason) throws CommandSyntaxException {
        ServerPlayer issuer = ctx.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
        // A reason that does not parse is answered with every valid reason id joined by ", ", and
        // nothing is issued.
        DecreeReason reason = DecreeReason.parse(rawReason).orElse(null);
        if (reason == null) {
            ctx.getSource().sendFailure(Component.translatable("mcacrime.command.decree.reasons",
                    String.join(", ", java.util.Arrays.stream(DecreeReason.values()).map(DecreeReason::id).toList())));
            return 0;
        }
        // The service decides whether this issuer may decree against this target; a refusal
        // carries the message key shown below.
        DecreeService.Outcome outcome = DecreeService.issue(issuer, target, reason, DecreeProvenance.COMMAND);
        if (!outcome.ok()) {
            ctx.getSource().sendFailure(Component.translatable(outcome.refusal().messageKey()));
            return 0;
        }
        return 1;
    }

    private static int withdraw(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer actor = ctx.getSource().getPlayerOrException();
        Collection<GameProfile> targets = GameProfileArgument.getGameProfiles(ctx, "target");
        // A profile selector may resolve to no players or to several, but only exactly one is
        // accepted. For example, a selector matching 3 players gives size 3 and is reported as an
        // unknown target.
        if (targets.size() != 1) {
            ctx.getSource().sendFailure(Component.translatable("mcacrime.decree.refused.target_unknown"));
            return 0;
        }
        DecreeService.Outcome outcome = DecreeService.withdraw(actor,
                targets.iterator().next().getId(), DecreeProvenance.COMMAND);
        if (!outcome.ok()) {
            ctx.getSource().sendFailure(Component.translatable(outcome.refusal().messageKey()));
            return 0;
        }
        return 1;
    }

    private static int pay(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Returns 1 only when the result reports the decree as paid; this method sends no message
        // of its own.
        return DecreeService.payHere(ctx.getSource().getPlayerOrException()).paid() ? 1 : 0;
    }

    /**
     * Lists the decrees in force against the player; if the player rules the
     * community here (per {@link DecreeService#rules}), also the open decrees it has issued.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer actor = ctx.getSource().getPlayerOrException();
        net.minecraft.server.MinecraftServer server = ctx.getSource().getServer();
        // Remaining times are measured against overworld game time, whatever dimension the player
        // is in.
        long now = server.overworld().getGameTime();
        List<dev.selradex.mcacrime.decree.Decree> against = DecreeService.inForceAnywhere(server, actor.getUUID());
        // The none-against message does not end the method, so a ruler with no decrees against
        // them still sees the decrees they issued.
        if (against.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.translatable("mcacrime.command.decree.none_against"), false);
        }
        for (dev.selradex.mcacrime.decree.Decree d : against) {
            ctx.getSource().sendSuccess(() -> Component.translatable("mcacrime.command.decree.against_row",
                    dev.selradex.mcacrime.decree.DecreeText.village(server, d.community()),
                    dev.selradex.mcacrime.decree.DecreeText.name(d.issuedByName()),
                    dev.selradex.mcacrime.decree.DecreeText.reason(d.reason()),
                    dev.selradex.mcacrime.decree.DecreeText.time(d.remaining(now))), false);
        }
        java.util.Optional<dev.selradex.mcacrime.api.model.CrimeCommunityKey> here = DecreeService.communityOf(actor);
        // The issued section appears only when the player stands in a community and
        // DecreeService.rules says they rule it.
        if (here.isPresent() && DecreeService.rules(actor, here.get())) {
            int issued = 0;
            // Scans every stored decree, open and ended, and keeps only the open ones for the
            // community here.
            for (dev.selradex.mcacrime.decree.Decree d : dev.selradex.mcacrime.state.world.CrimeWorldData.get(server).decrees()) {
                if (d.open() && d.community().equals(here.get())) {
                    issued++;
                    ctx.getSource().sendSuccess(() -> Component.translatable("mcacrime.command.decree.issued_row",
                            dev.selradex.mcacrime.decree.DecreeText.name(d.offenderName()),
                            dev.selradex.mcacrime.decree.DecreeText.reason(d.reason()),
                            dev.selradex.mcacrime.decree.DecreeText.time(d.remaining(now))), false);
                }
            }
            // The counter is copied into a final local because the lambda below cannot capture the
            // changing variable.
            final int total = issued;
            ctx.getSource().sendSuccess(() -> Component.translatable("mcacrime.command.decree.issued_count",
                    total, dev.selradex.mcacrime.decree.DecreeText.village(server, here.get())), false);
        }
        // The result counts only decrees against the player; issued rows are not included.
        return against.size();
    }

    /** Operator path: voids the decrees against the given players. */
    private static int voidDecrees(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Collection<GameProfile> targets = GameProfileArgument.getGameProfiles(ctx, "target");
        net.minecraft.server.MinecraftServer server = ctx.getSource().getServer();
        int total = 0;
        // Each target's decrees are voided in turn and the per-player counts are summed. The actor
        // is the source entity's UUID, or null when no entity runs the command, such as the
        // console.
        for (GameProfile target : targets) {
            total += DecreeService.voidDecrees(server, target.getId(), null,
                    ctx.getSource().getEntity() == null ? null : ctx.getSource().getEntity().getUUID());
        }
        final int voided = total;
        String names = String.join(", ", targets.stream().map(GameProfile::getName).toList());
        // The true flag also broadcasts the confirmation to operators, with the target names
        // joined by ", ".
        ctx.getSource().sendSuccess(() -> Component.translatable("mcacrime.command.decree.voided", voided, names), true);
        return voided;
    }

    /**
     * Prints the capitals diagnostics for the source's position, followed by
     * the count of open and ended decrees.
     */
    public static int debugCapitals(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // The summary is copied into a new list so more lines can be appended, whatever kind of
        // list summary returns.
        List<String> lines = new java.util.ArrayList<>(dev.selradex.mcacrime.compat.CapitalsDiagnostics.summary());
        // BlockPos.containing rounds the source's exact position down to the block that contains
        // it.
        lines.addAll(dev.selradex.mcacrime.compat.CapitalsDiagnostics.here(source.getLevel(),
                net.minecraft.core.BlockPos.containing(source.getPosition())));

        var data = dev.selradex.mcacrime.state.world.CrimeWorldData.get(source.getServer());
        long open = data.decrees().stream().filter(dev.selradex.mcacrime.decree.Decree::open).count();
        // Ended decrees are the stored total minus the open count: with 10 stored and 3 open, the
        // line reads 3 open and 7 ended and retained.
        lines.add("  decrees: " + open + " open, " + (data.decrees().size() - open) + " ended and retained");

        for (String line : lines) {
            source.sendSuccess(() -> Component.literal(line), false);
        }
        return lines.size();
    }
}
