/*
 * The jail sentence runtime. A sentence is a JailState in the player's attachment; jail starts it,
 * tick counts online time off it, keeps the prisoner in the cell (a permanent cell through
 * PermanentJails.confine, a temporary hold by pulling the prisoner back into its region) and marks
 * an escape, and release ends it: the bound cases are served, settled or unbound by the release
 * reason, bound decrees hear of it, and CellReleaseHandler tears down the cell, custody and arrest
 * state. Levels are looked up here for the whole jail and detention code.
 */
package dev.selradex.mcacrime.jail;

import dev.selradex.mcacrime.captivity.CustodyService;
import dev.selradex.mcacrime.decree.DecreeService;
import dev.selradex.mcacrime.facility.PermanentJails;
import dev.selradex.mcacrime.ledger.CaseTransitions;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.ledger.Resolution;
import dev.selradex.mcacrime.ledger.SentenceAssignmentService;
import dev.selradex.mcacrime.network.CrimeNetwork;
import dev.selradex.mcacrime.state.CrimeAttachments;
import dev.selradex.mcacrime.state.PlayerCrimeData;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** Jail sentences of players. */
public final class JailService {

    /** Ticks between confinement checks of a prisoner. */
    private static final int CONFINE_INTERVAL = 20;

    private JailService() {}

    @Nullable
    private static JailState jailOf(ServerPlayer player) {
        return CrimeAttachments.get(player).getJail();
    }

    /** Serving a sentence and not escaped. */
    public static boolean isJailed(ServerPlayer player) {
        JailState jail = jailOf(player);
        return jail != null && !jail.isEscaped();
    }

    @Nullable
    public static ServerLevel resolveLevel(@Nullable MinecraftServer server, @Nullable ResourceLocation dimension) {
        return server == null || dimension == null ? null
                : server.getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
    }

    /** The config names no fallback jail anchor, so there is none to fall back to. */
    public static Optional<JailAnchor> configFallbackAnchor() {
        return Optional.empty();
    }

    /** Starts a sentence: the state is stored and the prisoner placed at its anchor. */
    public static boolean jail(ServerPlayer player, JailState jail) {
        if (!teleportToAnchor(player, jail)) {
            return false;
        }
        CrimeAttachments.get(player).setJail(jail);
        CrimeNetwork.sendSelfStatus(player);
        return true;
    }

    /** The release reason the cases bound to this sentence now amount to, if they are all settled. */
    @Nullable
    public static ReleaseReason resolvedElsewhere(MinecraftServer server, ServerPlayer player, JailState jail) {
        if (jail.getSentenceId() == null) {
            return null;
        }
        List<Resolution> resolutions = new ArrayList<>();
        for (CrimeRecord record : CrimeWorldData.get(server).casesForSentence(player.getUUID(), jail.getSentenceId())) {
            resolutions.add(record.resolution());
        }
        return SentenceDisposition.resolvedBy(resolutions);
    }

    /** A permanent-cell sentence whose cell is no longer held for the prisoner. */
    public static boolean cellMissing(MinecraftServer server, ServerPlayer player, JailState jail) {
        return !jail.isTemporaryCell() && !jail.isEscaped() && !PermanentJails.holds(server, player.getUUID());
    }

    public static boolean release(ServerPlayer player, ReleaseReason reason) {
        return release(player, reason, "mcacrime.jail.released");
    }

    /**
     * Ends the player's sentence for {@code reason} and tells them with {@code messageKey}; false
     * when there is none or the crime data is read-only.
     */
    public static boolean release(ServerPlayer player, ReleaseReason reason, String messageKey) {
        MinecraftServer server = player.getServer();
        PlayerCrimeData data = CrimeAttachments.get(player);
        JailState jail = data.getJail();
        if (server == null || jail == null || !ServerMutationGate.allows(server)) {
            return false;
        }
        data.setJail(null);
        UUID sentence = jail.getSentenceId();
        if (sentence != null) {
            CrimeWorldData world = CrimeWorldData.get(server);
            switch (SentenceDisposition.effectOf(reason)) {
                case SERVE -> resolveCases(world, player.getUUID(), sentence, Resolution.SERVED);
                case UNBIND -> SentenceAssignmentService.cancel(world, player.getUUID(), sentence);
                case SETTLE, NONE -> { }
            }
            DecreeService.sentenceEnded(server, player, sentence, reason);
        }
        CellReleaseHandler.cleanUp(server, player, reason);
        CrimeNetwork.sendSelfStatus(player);
        player.sendSystemMessage(Component.translatable(messageKey));
        return true;
    }

    /** Moves each bound case that may make the move to {@code to}. */
    private static void resolveCases(CrimeWorldData world, UUID prisoner, UUID sentence, Resolution to) {
        for (CrimeRecord record : world.casesForSentence(prisoner, sentence)) {
            if (CaseTransitions.allowed(record.resolution(), to, false)) {
                world.replaceRecord(record.withResolution(to));
            }
        }
    }

    public static boolean rehome(ServerPlayer player, JailState jail) {
        return PermanentJails.rehome(player, jail);
    }

    public static boolean teleportToAnchor(ServerPlayer player, JailState jail) {
        ServerLevel level = resolveLevel(player.getServer(), jail.getJailDim());
        BlockPos anchor = jail.getJailAnchor();
        if (level == null || anchor == null) {
            return false;
        }
        player.teleportTo(level, anchor.getX() + 0.5, anchor.getY(), anchor.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        return true;
    }

    /** One server tick: online prisoners serve a tick and are checked in their cell. */
    public static void tick(MinecraftServer server) {
        boolean check = server.getTickCount() % CONFINE_INTERVAL == 0;
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            JailState jail = jailOf(player);
            if (jail == null || jail.isEscaped()) {
                continue;
            }
            jail.serve(1);
            if (jail.getRemainingOnlineTicks() <= 0) {
                release(player, ReleaseReason.SENTENCE_SERVED);
            } else if (check) {
                confine(server, player, jail);
            }
        }
    }

    private static void confine(MinecraftServer server, ServerPlayer player, JailState jail) {
        if (JailConfine.mode(jail) == JailContainmentMode.PHYSICAL) {
            if (player.level() instanceof ServerLevel level
                    && PermanentJails.confine(server, level, player.getUUID(), player) == PermanentJails.Confinement.ESCAPED) {
                escape(server, player, jail);
            }
        } else if (!JailRegion.contains(jail.getJailAnchor(), jail.getJailRadius(), jail.getJailDim(),
                player.blockPosition(), player.level().dimension().location())) {
            teleportToAnchor(player, jail);
        }
    }

    /** The prisoner got out of the cell: the cell and custody are let go and the cases marked escaped. */
    private static void escape(MinecraftServer server, ServerPlayer player, JailState jail) {
        jail.setEscaped(true);
        if (jail.getSentenceId() != null) {
            resolveCases(CrimeWorldData.get(server), player.getUUID(), jail.getSentenceId(), Resolution.ESCAPED);
        }
        PermanentJails.vacateOnEscape(server, player.getUUID());
        CustodyService.releaseLawfulEscape(server, player.getUUID());
        CrimeNetwork.sendSelfStatus(player);
        player.sendSystemMessage(Component.translatable("mcacrime.jail.escaped"));
    }

    /** At login: the automatic self-healing pass over the player's jail and arrest state. */
    public static void onLogin(ServerPlayer player) {
        JailRecovery.repair(player, true);
    }
}
