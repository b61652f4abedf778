/*
 * The live incidents, one per offender, held in memory while they play out: opened at the threat,
 * advanced when the act is committed, closed when the episode ends. A responding guard reads them
 * to intervene while a threat is still live.
 */
package dev.selradex.mcacrime.enforcement;

import dev.selradex.mcacrime.ledger.CrimeFlag;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Registry of live incidents by offender. */
public final class ActiveIncidentRegistry {

    /** How far an incident has gone. */
    public enum Phase { THREAT, COMMITTED }

    /** One live incident; {@code since} is the game time of its current phase's start. */
    public record ActiveIncident(UUID incidentId, UUID offenderId, UUID victimId, ResourceKey<Level> dimension,
                                 long since, Set<CrimeFlag> flags, Phase phase) {

        public ActiveIncident {
            flags = Set.copyOf(flags);
        }
    }

    private static final Map<UUID, ActiveIncident> LIVE = new ConcurrentHashMap<>();

    private ActiveIncidentRegistry() {}

    /** Opens the incident, replacing any earlier one of the same offender. */
    public static void open(ActiveIncident incident) {
        LIVE.put(incident.offenderId(), incident);
    }

    public static void advance(UUID offender, Phase phase) {
        LIVE.computeIfPresent(offender, (id, open) -> new ActiveIncident(open.incidentId(), open.offenderId(),
                open.victimId(), open.dimension(), open.since(), open.flags(), phase));
    }

    public static Optional<ActiveIncident> get(UUID offender) {
        return Optional.ofNullable(LIVE.get(offender));
    }

    public static void close(UUID offender) {
        LIVE.remove(offender);
    }

    /** Drops every live incident (server stop). */
    public static void clear() {
        LIVE.clear();
    }
}
