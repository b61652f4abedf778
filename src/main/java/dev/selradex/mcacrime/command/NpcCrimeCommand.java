/*
 * Builds the npccrime command tree for the serious-crime simulation. Every branch needs permission
 * level 2, and profile and stop also need level 3. Status reads the NpcCrimeStore from
 * CrimeWorldData together with the resolved world setting. Profile and stop hand their changes to
 * NpcCrimeDirector and only turn its boolean results into success or failure messages.
 */
package dev.selradex.mcacrime.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.selradex.mcacrime.compat.McaCompat;
import dev.selradex.mcacrime.compat.mca.McaHandles;
import dev.selradex.mcacrime.config.CrimeWorldSettings;
import dev.selradex.mcacrime.npccrime.NpcCrimeDirector;
import dev.selradex.mcacrime.npccrime.NpcCrimeEpisode;
import dev.selradex.mcacrime.npccrime.NpcCrimeStore;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

/**
 * {@code /npccrime status|profile|stop}: the operator view into the serious-crime simulation.
 * The status listing shows each live episode's id, kind, stage, actor and victim.
 */
public final class NpcCrimeCommand {

    private NpcCrimeCommand() {}

    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        // The archetype suggestions join the lower-case archetype names with the extra word
        // "none", which profile accepts alongside real archetypes.
        return Commands.literal("npccrime")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("status")
                        .executes(NpcCrimeCommand::status))
                .then(Commands.literal("profile")
                        .requires(s -> s.hasPermission(3))
                        .then(Commands.argument("villager", EntityArgument.entity())
                                .then(Commands.argument("archetype", StringArgumentType.word())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                                Stream.concat(
                                                        Arrays.stream(NpcCrimeStore.Archetype.values())
                                                                .map(a -> a.name().toLowerCase(Locale.ROOT)),
                                                        Stream.of("none")), builder))
                                        .executes(NpcCrimeCommand::profile))))
                .then(Commands.literal("stop")
                        .requires(s -> s.hasPermission(3))
                        .then(Commands.argument("episode", StringArgumentType.word())
                                .executes(NpcCrimeCommand::stop)));
    }

    /**
     * The header reports whether serious crime is enabled, the live episode and profile counts,
     * and whether MCA village geometry is available. One plain-text line follows for each live
     * episode, with ids cut to their first eight characters. Returns the number of live episodes.
     */
    private static int status(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer server = ctx.getSource().getServer();
        NpcCrimeStore store = CrimeWorldData.get(server).store(NpcCrimeStore.class);
        boolean on = CrimeWorldSettings.resolve(server).seriousNpcCrime();
        ctx.getSource().sendSuccess(() -> Component.translatable("mcacrime.npccrime.status",
                on, store.live().size(), store.profiles().size(),
                McaHandles.villageGeometryAvailable()), false);
        for (NpcCrimeEpisode episode : store.live()) {
            ctx.getSource().sendSuccess(() -> Component.literal(" "
                    + episode.id().toString().substring(0, 8) + " " + episode.kind().id()
                    + " " + episode.stage().name().toLowerCase(Locale.ROOT)
                    + " actor " + episode.actor().toString().substring(0, 8)
                    + " victim " + episode.victim().toString().substring(0, 8)
                    + (episode.lethal() ? " lethal" : "")), false);
        }
        return store.live().size();
    }

    private static int profile(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Entity villager = EntityArgument.getEntity(ctx, "villager");
        String raw = StringArgumentType.getString(ctx, "archetype");
        // parse yields null for any word it does not know. The next check lets that null through
        // only when the word is "none", so null reaches setProfile only by that choice.
        NpcCrimeStore.Archetype archetype = NpcCrimeStore.Archetype.parse(raw);
        if (archetype == null && !"none".equalsIgnoreCase(raw)) {
            ctx.getSource().sendFailure(Component.translatable("mcacrime.npccrime.profile.unknown", raw));
            return 0;
        }
        // The archetype word is checked before the entity, so an unknown archetype is reported
        // even when the target is not an MCA villager.
        if (!McaCompat.isMcaVillager(villager)) {
            ctx.getSource().sendFailure(Component.translatable("mcacrime.npccrime.profile.not_villager"));
            return 0;
        }
        // A false return from the director reuses the facility commands' read-only message.
        if (!NpcCrimeDirector.setProfile(ctx.getSource().getServer(), villager.getUUID(), archetype)) {
            ctx.getSource().sendFailure(Component.translatable("mcacrime.facility.read_only"));
            return 0;
        }
        // A null archetype is shown as "none". The message is also broadcast to other operators.
        ctx.getSource().sendSuccess(() -> Component.translatable("mcacrime.npccrime.profile.set",
                villager.getDisplayName(),
                archetype == null ? "none" : archetype.name().toLowerCase(Locale.ROOT)), true);
        return 1;
    }

    private static int stop(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "episode");
        // The raw word goes to NpcCrimeDirector.stop, which decides how it matches an episode.
        // True is announced to operators; false is reported as an unknown episode.
        if (NpcCrimeDirector.stop(ctx.getSource().getServer(), id)) {
            ctx.getSource().sendSuccess(() -> Component.translatable("mcacrime.npccrime.stopped", id), true);
            return 1;
        }
        ctx.getSource().sendFailure(Component.translatable("mcacrime.npccrime.unknown", id));
        return 0;
    }
}
