/*
 * Registers the permanent-jail subcommands on a caller-supplied literal and implements each
 * handler. Every handler fetches the PermanentJailStore from the server's CrimeWorldData, so all
 * subcommands read and write one store per server. Anyone who can reach the literal can use the
 * views (jails, policy and autocommission with no argument), but every change needs permission
 * level 3 and reports the read-only message when the store's setter returns false. Commission and
 * register hand the geometry work to JailCommissioning and PermanentJails and only turn their
 * outcome into chat feedback. The setters show the new value again after a successful write.
 */
package dev.selradex.mcacrime.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.selradex.mcacrime.facility.JailCommissioning;
import dev.selradex.mcacrime.facility.JailProvisioning;
import dev.selradex.mcacrime.facility.PermanentJail;
import dev.selradex.mcacrime.facility.PermanentJailStore;
import dev.selradex.mcacrime.facility.PermanentJails;
import dev.selradex.mcacrime.network.CrimeNetwork;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.OptionalInt;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * {@code facility ...}: the permanent-jail operations - inspecting the inventory, the provisioning
 * policy and the auto-commission flag, commissioning the village the caller stands in, registering
 * a jail between two corners, and retiring a jail.
 */
public final class JailFacilityCommand {

    private JailFacilityCommand() {}

    /**
     * Adds the subcommands to the given builder and returns that same builder, so the caller owns
     * the root literal and any requirement on it. When the optional name is omitted, commission
     * and register pass an empty string. Policy suggestions are lower-case enum names, and
     * setPolicy matches them case-insensitively, so typing either case works.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> attach(
            LiteralArgumentBuilder<CommandSourceStack> facility) {
        return facility
                .then(Commands.literal("jails")
                        .executes(JailFacilityCommand::list))
                .then(Commands.literal("policy")
                        .executes(JailFacilityCommand::showPolicy)
                        .then(Commands.argument("policy", StringArgumentType.word())
                                .requires(s -> s.hasPermission(3))
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                        Arrays.stream(JailProvisioning.values())
                                                .map(p -> p.name().toLowerCase(Locale.ROOT)), b))
                                .executes(JailFacilityCommand::setPolicy)))
                .then(Commands.literal("autocommission")
                        .executes(JailFacilityCommand::showAuto)
                        .then(Commands.literal("on").requires(s -> s.hasPermission(3))
                                .executes(ctx -> setAuto(ctx, true)))
                        .then(Commands.literal("off").requires(s -> s.hasPermission(3))
                                .executes(ctx -> setAuto(ctx, false))))
                .then(Commands.literal("commission")
                        .requires(s -> s.hasPermission(3))
                        .executes(ctx -> commission(ctx, ""))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> commission(
                                        ctx, StringArgumentType.getString(ctx, "name")))))
                .then(Commands.literal("register")
                        .requires(s -> s.hasPermission(3))
                        .then(Commands.argument("from", BlockPosArgument.blockPos())
                                .then(Commands.argument("to", BlockPosArgument.blockPos())
                                        .executes(ctx -> register(ctx, ""))
                                        .then(Commands.argument("name", StringArgumentType.word())
                                                .executes(ctx -> register(
                                                        ctx, StringArgumentType.getString(
                                                                ctx, "name")))))))
                .then(Commands.literal("retire")
                        .requires(s -> s.hasPermission(3))
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(JailFacilityCommand::retire)));
    }

    /**
     * Looks the store up again on every call instead of caching it, so each handler uses the store
     * of the server that runs the command.
     */
    private static PermanentJailStore store(CommandContext<CommandSourceStack> ctx) {
        return CrimeWorldData.get(ctx.getSource().getServer()).store(PermanentJailStore.class);
    }

    /**
     * Sends a header with the jail count and the lower-case policy name, then one row per jail.
     * Returns the number of jails, so a command result can capture the count.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        PermanentJailStore store = store(ctx);
        MinecraftServer server = ctx.getSource().getServer();
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "mcacrime.facility.jails.header", store.jails().size(),
                store.policy().name().toLowerCase(Locale.ROOT)), false);
        for (PermanentJail jail : store.jails()) {
            // Counts free cells per jail against the live server; the row shows this next to the
            // total slot count, for example 2 free of 5. The id is cut to its first eight
            // characters, which retire accepts as a prefix.
            int free = PermanentJails.freeCells(server, jail);
            // One row per jail: short id, name, origin, state, place and cell counts.
            ctx.getSource().sendSuccess(() -> Component.translatable(
                    "mcacrime.facility.jails.row",
                    jail.id().toString().substring(0, 8), jail.name(),
                    jail.origin().name().toLowerCase(Locale.ROOT),
                    jail.state().name().toLowerCase(Locale.ROOT),
                    jail.dimension().toString(), jail.entrance().toShortString(),
                    jail.villageId(), free, jail.slots().size()), false);
        }
        return store.jails().size();
    }

    /**
     * Builds the description key by appending the lower-case policy name to the policy prefix, so
     * each enum constant needs a matching translation entry. Always returns 1.
     */
    private static int showPolicy(CommandContext<CommandSourceStack> ctx) {
        PermanentJailStore store = store(ctx);
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "mcacrime.facility.policy.show", store.policy().name().toLowerCase(Locale.ROOT),
                Component.translatable("mcacrime.facility.policy."
                        + store.policy().name().toLowerCase(Locale.ROOT))), false);
        return 1;
    }

    /**
     * Scans every provisioning value and compares names with equalsIgnoreCase, so "STRICT" and
     * "strict" pick the same constant if one with that name exists.
     */
    private static int setPolicy(CommandContext<CommandSourceStack> ctx) {
        String raw = StringArgumentType.getString(ctx, "policy");
        JailProvisioning policy = null;
        for (JailProvisioning p : JailProvisioning.values()) {
            if (p.name().equalsIgnoreCase(raw)) {
                policy = p;
            }
        }
        if (policy == null) {
            ctx.getSource().sendFailure(Component.translatable(
                    "mcacrime.facility.policy.unknown", raw));
            return 0;
        }
        // A false return from the store means the change was not stored; it is reported as
        // read-only and the rules are not broadcast.
        if (!store(ctx).setPolicy(policy)) {
            ctx.getSource().sendFailure(Component.translatable("mcacrime.facility.read_only"));
            return 0;
        }
        // Push the changed rules to connected clients.
        CrimeNetwork.broadcastServerRules(ctx.getSource().getServer());
        // Echoes the stored policy and returns its 1, so a successful change reads back the value
        // actually stored.
        return showPolicy(ctx);
    }

    /**
     * Returns 1 when auto-commission is on and 0 when it is off, so the command result carries the
     * flag itself rather than success.
     */
    private static int showAuto(CommandContext<CommandSourceStack> ctx) {
        boolean on = store(ctx).autoCommission();
        ctx.getSource().sendSuccess(() -> Component.translatable(
                on ? "mcacrime.facility.auto.on" : "mcacrime.facility.auto.off"), false);
        return on ? 1 : 0;
    }

    private static int setAuto(CommandContext<CommandSourceStack> ctx, boolean on) {
        if (!store(ctx).setAutoCommission(on)) {
            ctx.getSource().sendFailure(Component.translatable("mcacrime.facility.read_only"));
            return 0;
        }
        // Reuses showAuto to report the stored flag, so a successful "off" returns 0.
        return showAuto(ctx);
    }

    /** {@code facility commission [name]}: commission the village the caller stands in. */
    private static int commission(CommandContext<CommandSourceStack> ctx, String name)
            throws CommandSyntaxException {
        ServerLevel level = ctx.getSource().getLevel();
        // The source position is fractional; containing floors each axis to get the block the
        // caller stands in.
        BlockPos at = BlockPos.containing(ctx.getSource().getPosition());
        OptionalInt village = JailCommissioning.villageAt(level, at);
        if (village.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable(
                    "mcacrime.facility.commission.no_village"));
            return 0;
        }
        // The centre comes from the village id and the caller's block and is passed straight into
        // commission.
        BlockPos center = JailCommissioning.centerOf(level, village.getAsInt(), at);
        JailCommissioning.Outcome outcome =
                JailCommissioning.commission(level, village.getAsInt(), center, name);
        // A null jail means the commission was refused. The failure key is built from the
        // lower-case refusal name, so each refusal constant needs its own translation.
        if (outcome.jail() == null) {
            ctx.getSource().sendFailure(Component.translatable(
                    "mcacrime.facility.commission.refused."
                            + outcome.refusal().name().toLowerCase(Locale.ROOT)));
            return 0;
        }
        PermanentJail jail = outcome.jail();
        // The success message goes to other operators as well, because broadcast is true.
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "mcacrime.facility.commission.done",
                jail.origin().name().toLowerCase(Locale.ROOT),
                jail.entrance().toShortString(), jail.slots().size()), true);
        return 1;
    }

    /** {@code facility register <from> <to> [name]}: register a player-built jail between two corners. */
    private static int register(CommandContext<CommandSourceStack> ctx, String name)
            throws CommandSyntaxException {
        // getLoadedBlockPos throws a command syntax error when a corner is not loaded, so
        // PermanentJails.register only receives loaded positions.
        BlockPos from = BlockPosArgument.getLoadedBlockPos(ctx, "from");
        BlockPos to = BlockPosArgument.getLoadedBlockPos(ctx, "to");
        // Jails registered through this command are always marked PLAYER_BUILT; only commission
        // leaves the origin to JailCommissioning.
        PermanentJails.Registration result = PermanentJails.register(
                ctx.getSource().getLevel(), from, to, name, PermanentJail.Origin.PLAYER_BUILT);
        if (result.jail() == null) {
            // The registration result supplies its own translation key for a refusal, used as is.
            ctx.getSource().sendFailure(Component.translatable(result.refusalKey()));
            return 0;
        }
        PermanentJail jail = result.jail();
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "mcacrime.facility.register.done", jail.slots().size(),
                jail.entrance().toShortString()), true);
        return 1;
    }

    private static int retire(CommandContext<CommandSourceStack> ctx) {
        String raw = StringArgumentType.getString(ctx, "id");
        PermanentJailStore store = store(ctx);
        // Match by full id, then by unambiguous prefix.
        PermanentJail target = null;
        List<PermanentJail> prefixMatches = new ArrayList<>();
        // An exact id match is compared case-insensitively and ends the scan at once, taking
        // priority over any prefixes already collected. Prefix matching is case-sensitive: UUID
        // strings are lower case, so an upper-case prefix matches nothing. Example: with two ids
        // both starting "1a", the input "1a" is ambiguous, while the eight-character id from the
        // jails listing usually picks out one jail.
        for (PermanentJail jail : store.jails()) {
            String full = jail.id().toString();
            if (full.equalsIgnoreCase(raw)) {
                target = jail;
                break;
            }
            if (full.startsWith(raw)) {
                prefixMatches.add(jail);
            }
        }
        if (target == null) {
            if (prefixMatches.size() > 1) {
                ctx.getSource().sendFailure(Component.translatable(
                        "mcacrime.facility.retire.ambiguous", raw));
                return 0;
            }
            if (prefixMatches.size() == 1) {
                target = prefixMatches.get(0);
            }
        }
        if (target == null) {
            ctx.getSource().sendFailure(Component.translatable(
                    "mcacrime.facility.retire.unknown", raw));
            return 0;
        }
        // Refuse while any cell is still occupied.
        long now = ctx.getSource().getServer().overworld().getGameTime();
        for (PermanentJail.Slot slot : target.slots()) {
            if (store.at(target.id(), slot.index(), now) != null) {
                ctx.getSource().sendFailure(Component.translatable(
                        "mcacrime.facility.retire.occupied"));
                return 0;
            }
        }
        // Stores a copy of the jail with state RETIRED through put; false from put is reported as
        // read-only.
        if (!store.put(target.withState(PermanentJail.State.RETIRED))) {
            ctx.getSource().sendFailure(Component.translatable("mcacrime.facility.read_only"));
            return 0;
        }
        // The confirmation repeats the id exactly as typed, which may be a prefix rather than the
        // full id.
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "mcacrime.facility.retire.done", raw), true);
        return 1;
    }
}
