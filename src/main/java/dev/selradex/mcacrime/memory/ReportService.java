/*
 * The NPC side of reporting. A witness files a pending statement with a guard (fileDirect); a case
 * is known to a village once it was caught in the act or a statement naming its offender was
 * filed there (knownCase); a warrant against someone is an open decree for them or a known, still
 * actionable case against them (warrantExists); and a guard's jurisdiction is the community of its
 * home village (jurisdictionOf). Player-filed reports are kept by report.PlayerCrimeReportService.
 */
package dev.selradex.mcacrime.memory;

import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.detect.CrimeCommunityResolver;
import dev.selradex.mcacrime.ledger.CrimeFlag;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** Witness statements, known cases and warrants. */
public final class ReportService {

    private ReportService() {
    }

    /**
     * Whether {@code community} knows of the still actionable case {@code record} and who did it:
     * caught in the act, or a filed statement names the offender (a masked one is not named).
     */
    public static boolean knownCase(MinecraftServer server, CrimeRecord record, CrimeCommunityKey community, long now) {
        if (!record.actionable() || !community.equals(record.community())) {
            return false;
        }
        if (CrimeFlag.decode(record.context().get("flags")).contains(CrimeFlag.CAUGHT_IN_ACT)) {
            return true;
        }
        for (CrimeObservation observation : CrimeWorldData.get(server).observationsView()) {
            if (observation.incidentId().equals(record.id()) && observation.reportState() == ReportState.REPORTED
                    && observation.identifiesActor()) {
                return true;
            }
        }
        return false;
    }

    /** Files a pending statement with {@code guard}; false when it was not pending. */
    public static boolean fileDirect(ServerLevel level, LivingEntity guard, CrimeObservation observation) {
        if (!observation.pending()) {
            return false;
        }
        return CrimeWorldData.get(level.getServer()).putObservation(observation.withReportState(ReportState.REPORTED));
    }

    /**
     * Whether a warrant names {@code subject}: an open decree, or a known actionable case, in
     * {@code community}, or in any community when it is null.
     */
    public static boolean warrantExists(MinecraftServer server, UUID subject, @Nullable CrimeCommunityKey community,
            long now) {
        CrimeWorldData data = CrimeWorldData.get(server);
        if (community == null ? data.hasOpenDecree(subject) : data.openDecree(subject, community).isPresent()) {
            return true;
        }
        for (CrimeRecord record : data.recordsForOffender(subject)) {
            CrimeCommunityKey where = community == null ? record.community() : community;
            if (where != null && knownCase(server, record, where, now)) {
                return true;
            }
        }
        return false;
    }

    /** The community a guard serves: its home village, or none. */
    @Nullable
    public static CrimeCommunityKey jurisdictionOf(ServerLevel level, LivingEntity guard) {
        return CrimeCommunityResolver.resolve(guard, level).orElse(null);
    }
}
