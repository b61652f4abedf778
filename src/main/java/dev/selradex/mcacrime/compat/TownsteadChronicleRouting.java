/*
 * Maps each chronicle family to a single publisher and a readable reason, taken from a Facts
 * snapshot of which bridges and switches are active. route is one pure switch, and table,
 * crimePublishes and describe are all built from it, so they always agree with one another. Player
 * deeds take the longest path: first whether a native bridge exists, then whether MCA: Reputation
 * is installed, then whether deeds are delivered to it, with the crime emit as the fallback. NPC
 * deeds, reports, custody, fines and warrants go only through the native bridge. Restitution,
 * civic service and facility recovery go only through the crime emit.
 */
package dev.selradex.mcacrime.compat;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Who files a deed with the Townstead chronicles, depending on which mods are here.
 *
 * <p>Two bridges may publish:</p>
 *
 * <ul>
 *   <li><b>Townstead's own bridge</b>. When MCA: Reputation is installed it reads its incident
 *       feed; otherwise it subscribes to MCA: Crime's events directly.</li>
 *   <li><b>MCA: Crime's opt-in consequence emit</b>, which files for the consequences no other
 *       bridge covers.</li>
 * </ul>
 *
 * <p>Each family has one publisher, or a reason why none does.</p>
 */
public final class TownsteadChronicleRouting {

    private TownsteadChronicleRouting() {}

    public enum Publisher {
        /** Townstead's bridge, fed by its own crime-event subscription. */
        TOWNSTEAD_FROM_CRIME_EVENT,
        /** Townstead's bridge, fed by MCA: Reputation's incident feed. */
        TOWNSTEAD_FROM_REPUTATION,
        /** MCA: Crime's opt-in emit. */
        CRIME_EMIT,
        /** No chronicle entry. */
        NONE
    }

    public enum Family {
        /** What the player did. */
        PLAYER_DEED,
        /** What an NPC did. */
        NPC_DEED,
        /** The filing of the report itself. */
        REPORT,
        /** Being taken into custody. */
        CUSTODY,
        /** A fine. */
        FINE,
        /** A warrant. */
        WARRANT,
        /** Restitution paid for a loss. */
        RESTITUTION,
        /** Working off a sentence at a facility. */
        CIVIC_SERVICE,
        /** Recovering a damaged facility. */
        FACILITY_RECOVERY
    }

    /** One family's answer, and why. */
    public record Route(Publisher publisher, String reason) {}

    /**
     * What has to be true before a family is feedable at all — read once and threaded through.
     */
    public record Facts(
            boolean nativeBridge,
            boolean reputationInstalled,
            boolean reputationDelivery,
            boolean crimeEmitEnabled,
            boolean emitCapability,
            boolean chroniclesSystemOn) {}

    /**
     * The whole question: who publishes this family, or why nobody does.
     *
     * <p>Pure, and total: every family has an answer.</p>
     */
    public static Route route(Family family, Facts f) {
        // The crime emit can publish only when the config switch, the bound capability and the
        // world's chronicles system are all true.
        boolean crimeMay = f.crimeEmitEnabled()
                && f.emitCapability()
                && f.chroniclesSystemOn();

        // Names the first false condition, checked in the order config, capability, world system.
        // It is used only when crimeMay is false, so the last branch is reached only when the
        // first two hold.
        String crimeWhyNot = !f.crimeEmitEnabled()
                ? "townstead.chronicleConsequences is off"
                : !f.emitCapability()
                ? "the Chronicles emit capability is not bound"
                : "Townstead's chronicles system is switched off in this world";

        return switch (family) {
            // Worked case: native bridge true, Reputation installed, no delivery to it, emit
            // enabled but capability unbound. This gives NONE with the "GAP:" reason ending in
            // "the Chronicles emit capability is not bound".
            case PLAYER_DEED -> !f.nativeBridge()
                    ? (crimeMay
                    ? new Route(Publisher.CRIME_EMIT, "Townstead has no bridge of its own here")
                    : new Route(Publisher.NONE,
                            "Townstead has no bridge of its own, and " + crimeWhyNot))
                    : !f.reputationInstalled()
                    ? new Route(Publisher.TOWNSTEAD_FROM_CRIME_EVENT,
                            "Townstead's bridge subscribes to CrimeCommittedEvent while "
                                    + "MCA: Reputation is absent")
                    : f.reputationDelivery()
                    ? new Route(Publisher.TOWNSTEAD_FROM_REPUTATION,
                            "MCA: Crime files its deeds into MCA: Reputation, whose incident "
                                    + "feed Townstead reads")
                    : (crimeMay
                    ? new Route(Publisher.CRIME_EMIT,
                            "MCA: Reputation is installed, so Townstead does not read "
                                    + "CrimeCommittedEvent, but MCA: Crime is not delivering "
                                    + "to it; MCA: Crime fills the gap")
                    : new Route(Publisher.NONE,
                            "GAP: MCA: Reputation is installed, so Townstead does not read "
                                    + "CrimeCommittedEvent, and MCA: Crime is not delivering "
                                    + "deeds to it; " + crimeWhyNot));
            // These families never route to CRIME_EMIT, whatever crimeMay is; without a native
            // bridge they get NONE.
            case NPC_DEED, REPORT, CUSTODY, FINE, WARRANT ->
                    f.nativeBridge()
                            ? new Route(Publisher.TOWNSTEAD_FROM_CRIME_EVENT,
                                    "Townstead's bridge subscribes to this event")
                            : new Route(Publisher.NONE,
                                    "Townstead has no bridge of its own; "
                                            + "MCA: Crime does not publish this");
            // These do not depend on any Townstead bridge fact, only on whether the crime emit may
            // publish.
            case RESTITUTION, CIVIC_SERVICE, FACILITY_RECOVERY ->
                    crimeMay
                            ? new Route(Publisher.CRIME_EMIT,
                                    "no other bridge publishes this consequence")
                            : new Route(Publisher.NONE, crimeWhyNot);
        };
    }

    /** The full table, for surfaces that show the answer rather than query it. */
    public static Map<Family, Route> table(Facts f) {
        // EnumMap iterates in declaration order, so table and describe list families in the same
        // order as the Family enum.
        Map<Family, Route> out = new EnumMap<>(Family.class);
        for (Family family : Family.values()) {
            out.put(family, route(family, f));
        }
        return out;
    }

    /** Whether MCA: Crime's emit publishes this family. */
    public static boolean crimePublishes(Family family, Facts f) {
        // Runs route again on every call instead of reading a stored table, so the answer always
        // reflects the Facts passed in.
        return route(family, f).publisher() == Publisher.CRIME_EMIT;
    }

    /**
     * The table as text, one line per family. Generated from {@link #table} rather than written
     * beside it, so that the text cannot say one thing while the code does another.
     */
    public static List<String> describe(Facts f) {
        List<String> lines = new ArrayList<>();
        // Each line is lowercased family and publisher names plus the reason, for example "fine ->
        // townstead_from_crime_event (Townstead's bridge subscribes to this event)".
        table(f).forEach((family, route) -> lines.add(
                family.name().toLowerCase(Locale.ROOT)
                        + " -> " + route.publisher().name().toLowerCase(Locale.ROOT)
                        + " (" + route.reason() + ")"));
        return lines;
    }
}
