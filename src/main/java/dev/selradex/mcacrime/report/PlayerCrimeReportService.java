/*
 * The server side of reports filed by victims. reports lists the cases a player suffered, newest
 * first, each as a choice with its status (ELIGIBLE until reported, then ACCEPTED, IN_CUSTODY once
 * the offender is held, and SENTENCE_COMPLETED, CASE_CLOSED or EXPIRED when the case ends), the
 * nearest guard to report to and the first evidence on the case. submit takes one ELIGIBLE choice
 * back: if nothing changed since it was listed (same revision, responder and evidence), the player's
 * own statement is filed as reported, which makes the case known to the guards of its community.
 * The nonce is the statement's id, so a repeated submit files nothing new.
 */
package dev.selradex.mcacrime.report;

import dev.selradex.mcacrime.compat.McaCompat;
import dev.selradex.mcacrime.evidence.EvidenceAttachment;
import dev.selradex.mcacrime.evidence.EvidenceStore;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.ledger.Resolution;
import dev.selradex.mcacrime.memory.CrimeObservation;
import dev.selradex.mcacrime.memory.ReportState;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Victim-filed crime reports.
 */
public final class PlayerCrimeReportService {

    /** Stands for "no responder" or "no evidence" on the wire. */
    public static final UUID NONE = new UUID(0L, 0L);
    /** How far a guard may stand from the player to take the report. */
    public static final double RESPONDER_RADIUS = 16.0;
    /** How many of the player's cases are listed. */
    public static final int LIMIT = 20;
    /** How long a filed statement counts (three days). */
    static final long STATEMENT_TICKS = 72_000L;

    /**
     * One case the player may report or has reported. {@code menuId} is the case id; the revision
     * changes whenever the status does.
     */
    public record Choice(UUID menuId, int revision, UUID responderId, UUID evidenceId, ResourceLocation crimeType,
                         long committedAt, PlayerReportStatus status) {
    }

    private PlayerCrimeReportService() {
    }

    public static List<Choice> reports(ServerPlayer player) {
        CrimeWorldData data = CrimeWorldData.get(player.getServer());
        UUID responder = responder(player);
        return data.recordsMatching(record -> player.getUUID().equals(record.victim()), LIMIT).stream()
                .map(record -> choice(data, player, record, responder))
                .toList();
    }

    /** The status the case has after the submit (unchanged when the choice was stale or not ELIGIBLE). */
    public static Optional<PlayerReportStatus> submit(ServerPlayer player, UUID menuId, int revision, UUID responderId,
                                                      UUID evidenceId, UUID nonce) {
        CrimeWorldData data = CrimeWorldData.get(player.getServer());
        Optional<CrimeRecord> found = data.recordById(menuId).filter(r -> player.getUUID().equals(r.victim()));
        if (found.isEmpty()) return Optional.empty();
        CrimeRecord record = found.get();
        Choice now = choice(data, player, record, responder(player));
        if (now.status() != PlayerReportStatus.ELIGIBLE || now.revision() != revision
                || !now.responderId().equals(responderId) || !now.evidenceId().equals(evidenceId)
                || !ServerMutationGate.allows(data)) {
            return Optional.of(now.status());
        }
        long time = player.level().getGameTime();
        data.putObservation(new CrimeObservation(nonce, record.id(), player.getUUID(), record.offender(), record.type(),
                player.level().dimension().location(), player.blockPosition(), time, time + STATEMENT_TICKS, CrimeObservation.Role.VICTIM,
                true, false, record.offender() != null, 1.0f, ReportState.REPORTED));
        return Optional.of(status(data, player, record));
    }

    private static Choice choice(CrimeWorldData data, ServerPlayer player, CrimeRecord record, UUID responder) {
        PlayerReportStatus status = status(data, player, record);
        UUID evidence = data.store(EvidenceStore.class).forCase(record.id()).stream().findFirst()
                .map(EvidenceAttachment::id).orElse(NONE);
        return new Choice(record.id(), status.ordinal(), responder, evidence, record.type(), record.timeCommitted(),
                status);
    }

    static PlayerReportStatus status(CrimeWorldData data, ServerPlayer player, CrimeRecord record) {
        if (record.resolution() == Resolution.SERVED) return PlayerReportStatus.SENTENCE_COMPLETED;
        if (record.resolution() == Resolution.EXPIRED) return PlayerReportStatus.EXPIRED;
        if (!record.actionable()) return PlayerReportStatus.CASE_CLOSED;
        boolean reported = data.observationsBy(player.getUUID()).stream()
                .anyMatch(o -> o.incidentId().equals(record.id()) && o.reportState() == ReportState.REPORTED);
        if (!reported) return PlayerReportStatus.ELIGIBLE;
        return record.offender() != null && data.getCustody(record.offender()) != null
                ? PlayerReportStatus.IN_CUSTODY : PlayerReportStatus.ACCEPTED;
    }

    /** The nearest guard within reach of the player, or {@link #NONE}. */
    private static UUID responder(ServerPlayer player) {
        return player.level().getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(RESPONDER_RADIUS), McaCompat::isGuard).stream()
                .min(Comparator.comparingDouble(guard -> guard.distanceToSqr(player)))
                .map(LivingEntity::getUUID).orElse(NONE);
    }
}
