/*
 * Builds the Brigadier tree for the guard command and routes each subcommand to GuardService or to
 * the GuardStore inside CrimeWorldData. Player subcommands resolve the executing player first,
 * pass it to GuardService, and hand the returned Result to say, which turns it into success or
 * failure feedback and a 1 or 0 result. Operator subcommands act on a named target player and are
 * gated at permission level 2 or 3. Listing and status output send one chat line per Component,
 * and the command result is the number of lines, commissions or coins involved.
 */
package dev.selradex.mcacrime.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.selradex.mcacrime.facility.JailCommissioning;
import dev.selradex.mcacrime.guard.GuardCommission;
import dev.selradex.mcacrime.guard.GuardService;
import dev.selradex.mcacrime.guard.GuardStore;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code guard} — the guard commission commands.
 */
public final class GuardCommand {
    private GuardCommand() {}

    /**
     * A bare guard runs status. Duty with no argument passes null to GuardService.duty, while on
     * and off pass true and false. Appoint without a village passes null, so the village is
     * resolved from the target's position. Appoint and revoke require permission level 3, and
     * reinstate and list require level 2.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        return Commands.literal("guard")
            .executes(ctx -> status(ctx))
            .then(Commands.literal("status").executes(GuardCommand::status))
            .then(Commands.literal("join").executes(ctx -> say(ctx, GuardService.join(player(ctx), null))))
            .then(Commands.literal("duty")
                .executes(ctx -> say(ctx, GuardService.duty(player(ctx), null)))
                .then(Commands.literal("on").executes(ctx -> say(ctx, GuardService.duty(player(ctx), true))))
                .then(Commands.literal("off").executes(ctx -> say(ctx, GuardService.duty(player(ctx), false)))))
            .then(Commands.literal("leave").executes(ctx -> say(ctx, GuardService.leave(player(ctx)))))
            .then(Commands.literal("board").executes(GuardCommand::board))
            .then(Commands.literal("accept")
                .then(Commands.argument("task", StringArgumentType.word())
                    .executes(ctx -> say(ctx, GuardService.accept(player(ctx), StringArgumentType.getString(ctx, "task"))))))
            .then(Commands.literal("abandon").executes(ctx -> say(ctx, GuardService.abandon(player(ctx)))))
            .then(Commands.literal("ping").executes(ctx -> say(ctx, GuardService.ping(player(ctx)))))
            .then(Commands.literal("reroll").executes(ctx -> say(ctx, GuardService.rerollPatrol(player(ctx)))))
            .then(Commands.literal("handover").executes(ctx -> say(ctx, GuardService.handover(player(ctx), null))))
            .then(Commands.literal("collect").executes(GuardCommand::collect))
            // --- permission-gated actions ---
            .then(Commands.literal("appoint").requires(src -> src.hasPermission(3))
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> appoint(ctx, null))
                    .then(Commands.argument("village", IntegerArgumentType.integer(0))
                        .executes(ctx -> appoint(ctx, IntegerArgumentType.getInteger(ctx, "village"))))))
            .then(Commands.literal("reinstate").requires(src -> src.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> say(ctx, GuardService.reinstate(EntityArgument.getPlayer(ctx, "player"))))))
            .then(Commands.literal("revoke").requires(src -> src.hasPermission(3))
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(GuardCommand::revoke)))
            .then(Commands.literal("list").requires(src -> src.hasPermission(2))
                .executes(GuardCommand::list));
    }

    private static ServerPlayer player(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Throws CommandSyntaxException when the source is not a player, for example the console,
        // so every player subcommand fails there before GuardService is called.
        return ctx.getSource().getPlayerOrException();
    }

    private static int say(CommandContext<CommandSourceStack> ctx, GuardService.Result result) {
        if (result.ok()) {
            // The message is supplied lazily, and false keeps it from being broadcast to other
            // operators. Success returns 1 and failure returns 0, which is the Brigadier result of
            // the command.
            ctx.getSource().sendSuccess(result::message, false);
            return 1;
        }
        ctx.getSource().sendFailure(result.message());
        return 0;
    }

    private static int status(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        List<Component> lines = GuardService.statusLines(player(ctx));
        // Each Component goes out as its own chat line, and the command result equals the line
        // count, so an empty list yields 0 with no output.
        lines.forEach(line -> ctx.getSource().sendSuccess(() -> line, false));
        return lines.size();
    }

    private static int board(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        List<Component> lines = GuardService.boardLines(player(ctx));
        lines.forEach(line -> ctx.getSource().sendSuccess(() -> line, false));
        return lines.size();
    }

    private static int collect(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer officer = player(ctx);
        long paid = GuardService.collect(officer);
        // A non-positive payout with nothing still owed counts as nothing to collect; what stays
        // owed was already told by the payout. A positive payout sends no message from here.
        if (paid <= 0L) {
            if (GuardService.buildStatusPacket(officer.getServer(), officer, 0, null).unpaidEmeralds() <= 0L) {
                ctx.getSource().sendFailure(Component.translatable("mcacrime.guard.collect.nothing"));
            }
            return 0;
        }
        // Clamps the payout to fit the int command result, so 3,000,000,000 becomes 2,147,483,647.
        return (int) Math.min(Integer.MAX_VALUE, paid);
    }

    private static int appoint(CommandContext<CommandSourceStack> ctx, Integer village)
            throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        // An explicit village is used as given, and the argument type already rejects negatives.
        // Otherwise the village is looked up at the target's block position, with -1 meaning none
        // was found, so the check below can only fail on the lookup path.
        int id = village != null ? village
            : JailCommissioning.villageAt(target.serverLevel(), target.blockPosition()).orElse(-1);
        if (id < 0) {
            ctx.getSource().sendFailure(Component.translatable("mcacrime.guard.join.no_village"));
            return 0;
        }
        GuardService.Result result = GuardService.appoint(
            target, target.level().dimension().location(), id);
        if (result.ok()) {
            // On success the appointed player is told directly, and say then reports the same
            // message to the issuer.
            target.sendSystemMessage(result.message());
        }
        return say(ctx, result);
    }

    private static int revoke(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        GuardCommission commission = CrimeWorldData.get(ctx.getSource().getServer())
            .store(GuardStore.class).commission(target.getUUID());
        // Revocation accepts active commissions and SUSPENDED ones. A missing commission, or any
        // other inactive status, is reported as not an officer.
        if (commission == null
                || (!commission.active() && commission.status() != GuardCommission.Status.SUSPENDED)) {
            ctx.getSource().sendFailure(Component.translatable("mcacrime.guard.not_officer"));
            return 0;
        }
        GuardService.end(ctx.getSource().getServer(), commission, GuardCommission.Status.REVOKED,
            "mcacrime.guard.reason.revoked_by_operator");
        // true broadcasts the revocation to other operators, unlike the other feedback in this
        // command.
        ctx.getSource().sendSuccess(() -> Component.translatable("mcacrime.guard.revoked",
            target.getDisplayName()), true);
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) {
        List<GuardCommission> commissions = CrimeWorldData.get(ctx.getSource().getServer())
            .store(GuardStore.class).commissions();
        ctx.getSource().sendSuccess(() -> Component.translatable(
            "mcacrime.guard.list.header", commissions.size()), false);
        for (GuardCommission commission : commissions) {
            // The profile cache can be null, and a cached name can be absent. Either case falls
            // back to the first eight characters of the officer UUID, the first hex group such as
            // "1b2c3d4e".
            var profile = ctx.getSource().getServer().getProfileCache() == null ? null
                : ctx.getSource().getServer().getProfileCache().get(commission.officer()).orElse(null);
            String name = profile == null
                ? commission.officer().toString().substring(0, 8) : profile.getName();
            ctx.getSource().sendSuccess(() -> Component.translatable(
                "mcacrime.guard.list.row", name, commission.villageName(),
                commission.status().name().toLowerCase(Locale.ROOT),
                commission.onDuty()), false);
        }
        // The result is the number of commissions, including zero, after the header line.
        return commissions.size();
    }
}
