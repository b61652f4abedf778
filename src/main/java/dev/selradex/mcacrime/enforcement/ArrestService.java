/*
 * The player arrest pipeline: takes a suspect into lawful jail custody. A suspect already serving
 * is only taken off the officer; an escaped prisoner is put back into a cell; anyone else needs
 * grounds (an open case or a decree in force), then a permanent cell near the receiving guard or,
 * where the jail policy allows, a temporary hold beside them. The jail then owns the custody (the
 * officer's lead is dropped), the cases and decrees are bound to the new sentence, the arrest phase
 * reads JAILED.
 */
package dev.selradex.mcacrime.enforcement;

import dev.selradex.mcacrime.captivity.CustodyOwner;
import dev.selradex.mcacrime.captivity.CustodyRecord;
import dev.selradex.mcacrime.captivity.CustodyService;
import dev.selradex.mcacrime.decree.Decree;
import dev.selradex.mcacrime.decree.DecreeService;
import dev.selradex.mcacrime.decree.DecreeText;
import dev.selradex.mcacrime.facility.PermanentJails;
import dev.selradex.mcacrime.jail.HoldingCellService;
import dev.selradex.mcacrime.jail.JailService;
import dev.selradex.mcacrime.jail.JailState;
import dev.selradex.mcacrime.jail.SafeCustodyDestination;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.ledger.SentenceAssignmentService;
import dev.selradex.mcacrime.state.CrimeAttachments;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;
import dev.selradex.mcacrime.tether.TetherService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/** Arrests of players into jail. */
public final class ArrestService {

    /** Radius of a temporary hold around its stand. */
    static final int HOLD_RADIUS = 1;

    /** How the arrest came about. */
    public enum Cause {
        /** A guard took the suspect over from an officer. */
        DELIVERED
    }

    /** The result; anything but ARRESTED and ALREADY_SERVING is a refusal. */
    public enum Outcome { ARRESTED, ALREADY_SERVING, NO_GROUNDS, NO_CELL, READ_ONLY }

    private ArrestService() {}

    public static Outcome arrest(ServerPlayer suspect, @Nullable LivingEntity receivingGuard, Cause cause) {
        MinecraftServer server = suspect.getServer();
        if (server == null || !ServerMutationGate.allows(server) || !(suspect.level() instanceof ServerLevel level)) {
            return Outcome.READ_ONLY;
        }
        BlockPos from = receivingGuard != null ? receivingGuard.blockPosition() : suspect.blockPosition();
        JailState serving = CrimeAttachments.get(suspect).getJail();
        if (serving != null && !serving.isEscaped()) {
            takeCustody(server, suspect, serving);
            return Outcome.ALREADY_SERVING;
        }
        if (serving != null) {
            return recapture(server, level, suspect, serving, from);
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        List<UUID> cases = new ArrayList<>();
        for (CrimeRecord record : data.actionableFor(suspect.getUUID())) {
            cases.add(record.id());
        }
        List<Decree> decrees = DecreeService.inForceAnywhere(server, suspect.getUUID());
        if (cases.isEmpty() && decrees.isEmpty()) {
            return Outcome.NO_GROUNDS;
        }
        UUID sentence = UUID.randomUUID();
        long ticks = DecreeService.sentenceTicks(server, decrees.isEmpty() ? null : decrees.get(0).id());
        JailState jail = place(level, suspect, sentence, ticks, from);
        if (jail == null) {
            return Outcome.NO_CELL;
        }
        takeCustody(server, suspect, jail);
        SentenceAssignmentService.assign(data, suspect.getUUID(), sentence, cases, level.getGameTime());
        for (Decree decree : decrees) {
            DecreeService.bindSentence(server, suspect.getUUID(), decree.id(), sentence);
        }
        ArrestStates.set(suspect, ArrestPhase.JAILED);
        suspect.sendSystemMessage(Component.translatable("mcacrime.arrest.jailed", DecreeText.time(ticks)));
        return Outcome.ARRESTED;
    }

    /** A permanent cell near {@code from}, else a temporary hold where allowed; null when neither. */
    @Nullable
    private static JailState place(ServerLevel level, ServerPlayer suspect, UUID sentence, long ticks, BlockPos from) {
        MinecraftServer server = level.getServer();
        PermanentJails.Reserved cell = PermanentJails.reserve(level, suspect.getUUID(), sentence, from).orElse(null);
        if (cell != null) {
            JailState jail = new JailState(sentence, cell.anchor().pos(), cell.anchor().dim(), cell.anchor().radius(),
                    false, ticks);
            if (!JailService.jail(suspect, jail)) {
                PermanentJails.vacateOnEscape(server, suspect.getUUID());
                return null;
            }
            PermanentJails.onArrived(server, suspect.getUUID(), sentence);
            return jail;
        }
        BlockPos stand = PermanentJails.temporaryCellsAllowed(server)
                ? SafeCustodyDestination.validate(level, from, 2).orElse(null) : null;
        if (stand == null) {
            return null;
        }
        JailState jail = new JailState(sentence, stand, level.dimension().location(), HOLD_RADIUS, true, ticks);
        if (!JailService.jail(suspect, jail)) {
            return null;
        }
        HoldingCellService.build(level, suspect.getUUID(), stand);
        return jail;
    }

    /** An escaped prisoner goes back into a permanent cell, or into a new temporary hold. */
    private static Outcome recapture(MinecraftServer server, ServerLevel level, ServerPlayer suspect, JailState jail,
                                     BlockPos from) {
        if (!jail.isTemporaryCell()) {
            if (!PermanentJails.recapture(suspect, jail)) {
                return Outcome.NO_CELL;
            }
        } else {
            BlockPos stand = SafeCustodyDestination.validate(level, from, 2).orElse(null);
            if (stand == null) {
                return Outcome.NO_CELL;
            }
            jail.reanchor(stand, level.dimension().location(), HOLD_RADIUS, true);
            jail.setEscaped(false);
            JailService.teleportToAnchor(suspect, jail);
            HoldingCellService.build(level, suspect.getUUID(), stand);
        }
        takeCustody(server, suspect, jail);
        ArrestStates.set(suspect, ArrestPhase.JAILED);
        return Outcome.ARRESTED;
    }

    /** The jail takes over the lawful custody (and the officer's lead), or takes it fresh. */
    private static void takeCustody(MinecraftServer server, ServerPlayer suspect, JailState jail) {
        CustodyOwner owner = CustodyOwner.jail(-1, jail.getJailAnchor(), jail.getJailDim());
        CustodyRecord custody = CrimeWorldData.get(server).getCustody(suspect.getUUID());
        if (custody == null) {
            CustodyService.captureLawful(server, suspect, owner, jail.getJailAnchor(), jail.getJailDim());
            return;
        }
        UUID holder = custody.getOwner() == null ? null : custody.getOwner().holder();
        CustodyService.transferLawfulCustody(server, suspect.getUUID(), owner);
        if (holder != null) {
            TetherService.detachSubject(server, suspect.getUUID(), tether -> holder.equals(tether.holder()),
                    TetherService.DetachReason.RELEASED);
        }
    }
}
