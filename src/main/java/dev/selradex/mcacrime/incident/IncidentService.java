/*
 * Commits crime incidents: stores the case (CrimeRecord, under the incident id, once only) with its
 * place, source and flags in the context, files a pending statement for every witness and the
 * victim (a player victim only of a non-player's crime), charges a player offender's heat (held back
 * while masked, and only when seen if the world requires a witness for heat), queues a player's deed
 * for the Townstead chronicles, and posts CrimeCommittedEvent. Nothing is recorded while the world's crime detection is off or the crime
 * data is read-only.
 */
package dev.selradex.mcacrime.incident;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.api.event.CrimeCommittedEvent;
import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.compat.TownsteadChronicleRouting;
import dev.selradex.mcacrime.config.CrimeWorldSettings;
import dev.selradex.mcacrime.crime.type.CrimeAwareness;
import dev.selradex.mcacrime.detect.CrimeCommunityResolver;
import dev.selradex.mcacrime.detect.WitnessChecker;
import dev.selradex.mcacrime.engine.CrimeState;
import dev.selradex.mcacrime.integration.TownsteadChronicles;
import dev.selradex.mcacrime.ledger.CrimeFlag;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.ledger.Resolution;
import dev.selradex.mcacrime.mask.Masks;
import dev.selradex.mcacrime.memory.CrimeObservation;
import dev.selradex.mcacrime.memory.ReportState;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;
import dev.selradex.mcacrime.util.CrimeDebug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

/**
 * The one place a crime becomes a case.
 */
public final class IncidentService {

    /** The witness scan around a player offender. */
    static final CrimeAwareness AWARENESS = new CrimeAwareness(16.0, 0.0, 0.6, false, 16);
    /** How long a witness statement counts (three days). */
    static final long OBSERVATION_TICKS = 72_000L;

    private IncidentService() {
    }

    /**
     * A player's crime. A null {@code observation} scans for witnesses now; a null {@code community}
     * takes the context's jurisdiction or else the victim's (or the actor's) community; a null
     * {@code heat} charges the crime type's heat.
     */
    public static Optional<CrimeRecord> commitPlayer(UUID operationId, ServerPlayer actor, ResourceLocation crimeId,
                                                     @Nullable LivingEntity victim, ServerLevel level,
                                                     @Nullable ObservationSnapshot observation, String source,
                                                     Map<String, String> provenance,
                                                     @Nullable CrimeCommunityKey community, @Nullable Long heat,
                                                     @Nullable Set<CrimeFlag> flags, IncidentContext context) {
        ObservationSnapshot seen = observation != null ? observation : new ObservationSnapshot(
                WitnessChecker.resolve(level, actor, victim, AWARENESS), Masks.isMasked(actor), level.getGameTime());
        Map<String, String> extra = new LinkedHashMap<>(provenance);
        if (context.lockId() != null) {
            extra.put("property_lock", context.lockId().toString());
            extra.put("property_binding_revision", Integer.toString(context.bindingRevision()));
        }
        CrimeCommunityKey where = community != null ? community : context.jurisdiction() != null
                ? context.jurisdiction()
                : CrimeCommunityResolver.resolve(victim != null ? victim : actor, level).orElse(null);
        Optional<CrimeRecord> stored = commit(level, operationId, crimeId, actor.getUUID(), idOf(victim),
                context.dimension(), context.position(), seen.observedAt(), where,
                observers(seen.witnesses().witnesses(), victim), seen.masked(), source,
                flags == null ? Set.of() : flags, extra, actor);
        stored.ifPresent(record -> TownsteadChronicles.enqueue(level.getServer(), TownsteadChronicleRouting.Family.PLAYER_DEED,
                actor.getUUID(), idOf(victim), TownsteadChronicles.KEY_DEED, (heat != null ? heat : heatFor(crimeId)) / 100.0F,
                Map.of("crime", crimeId.toString()), record.id(), record.id()));
        if (stored.isPresent()
                && (seen.witnesses().witnessed() || !CrimeWorldSettings.resolve(level).requireWitnessForHeat())) {
            CrimeState.charge(actor, heat != null ? heat : heatFor(crimeId), seen.masked() && masksDeferHeat());
        }
        return stored;
    }

    /** A crime by a villager or other non-player, seen by its victim (a player too) and the witnesses around it. */
    public static Optional<CrimeRecord> commitNpc(UUID incidentId, LivingEntity offender, ResourceLocation crimeId,
                                                  LivingEntity victim, ServerLevel level, String source,
                                                  Set<CrimeFlag> flags) {
        return commit(level, incidentId, crimeId, offender.getUUID(), victim.getUUID(), level.dimension().location(),
                offender.blockPosition(), level.getGameTime(),
                CrimeCommunityResolver.resolve(victim, level).orElse(null), npcObservers(level, offender, victim), false,
                source, flags, Map.of(), null);
    }

    /** A non-player's crime from what a witness (a guard stepping in) saw, by ids alone. */
    public static Optional<CrimeRecord> commitNpcSnapshot(ServerLevel level, UUID incidentId, UUID actorId,
                                                          UUID victimId, ResourceLocation crimeId,
                                                          ResourceLocation dimension, BlockPos pos, long now,
                                                          @Nullable CrimeCommunityKey jurisdiction,
                                                          Set<UUID> witnesses, String source, Set<CrimeFlag> flags) {
        return commit(level, incidentId, crimeId, actorId, victimId, dimension, pos, now, jurisdiction, witnesses, false,
                source, flags, Map.of(), null);
    }

    /** The witnesses, and a living non-player victim, who all file statements. */
    private static List<UUID> observers(Collection<UUID> witnesses, @Nullable LivingEntity victim) {
        List<UUID> observers = new ArrayList<>(witnesses);
        if (victim != null && !(victim instanceof ServerPlayer) && victim.isAlive()) observers.add(victim.getUUID());
        return observers;
    }

    /** The witnesses of a non-player's crime, and its living victim, a player's own statement included. */
    private static List<UUID> npcObservers(ServerLevel level, LivingEntity offender, LivingEntity victim) {
        List<UUID> observers = observers(WitnessChecker.resolve(level, offender, victim, AWARENESS).witnesses(), victim);
        if (victim instanceof ServerPlayer && victim.isAlive()) observers.add(victim.getUUID());
        return observers;
    }

    @Nullable
    private static UUID idOf(@Nullable LivingEntity entity) {
        return entity == null ? null : entity.getUUID();
    }

    /** Stores the case once, files a pending statement for every observer and posts the event. */
    private static Optional<CrimeRecord> commit(ServerLevel level, UUID id, ResourceLocation crimeId, UUID offender,
                                                @Nullable UUID victimId, ResourceLocation dimension,
                                                BlockPos pos, long now, @Nullable CrimeCommunityKey community,
                                                Collection<UUID> observers, boolean masked, String source,
                                                Set<CrimeFlag> flags, Map<String, String> extra,
                                                @Nullable ServerPlayer player) {
        CrimeWorldData data = CrimeWorldData.get(level.getServer());
        if (!data.settings().crimeDetection() || !ServerMutationGate.allows(data) || data.recordById(id).isPresent()) {
            return Optional.empty();
        }
        Map<String, String> context = new LinkedHashMap<>(extra);
        context.put("source", source);
        context.put("incident_dim", dimension.toString());
        context.put("incident_pos", pos.getX() + "," + pos.getY() + "," + pos.getZ());
        if (!flags.isEmpty()) context.put("flags", CrimeFlag.encode(flags));
        CrimeRecord record = new CrimeRecord(id, crimeId, offender, victimId, now, context, community,
                Resolution.UNRESOLVED, null);
        if (!data.putRecord(record)) return Optional.empty();
        if (data.settings().observations()) {
            for (UUID observer : observers) {
                data.putObservation(new CrimeObservation(UUID.randomUUID(), id, observer, masked ? null : offender,
                        crimeId, dimension, pos, now, now + OBSERVATION_TICKS,
                        observer.equals(victimId) ? CrimeObservation.Role.VICTIM : CrimeObservation.Role.WITNESS,
                        true, false, !masked, 1.0f, ReportState.PENDING));
            }
        }
        NeoForge.EVENT_BUS.post(new CrimeCommittedEvent(player, crimeId));
        CrimeDebug.crime("crime {} ({}) by {} against {}", id, crimeId, offender, victimId);
        return Optional.of(record);
    }

    /** Heat a crime type is worth: killings most, then kidnapping, harm, theft, and lesser acts. */
    public static long heatFor(ResourceLocation crimeId) {
        return switch (crimeId.getPath()) {
            case "murder_player", "kill_guard", "kill_villager" -> 100L;
            case "kidnap" -> 80L;
            case "assault_player", "assault_guard", "harm_villager" -> 30L;
            case "mugging", "theft" -> 20L;
            default -> 10L;
        };
    }

    private static boolean masksDeferHeat() {
        return McaCrimeConfig.COMMON.maskEnabled.get() && McaCrimeConfig.COMMON.maskDefersHeat.get();
    }
}
