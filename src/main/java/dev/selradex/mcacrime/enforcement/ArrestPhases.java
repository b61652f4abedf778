/*
 * Predicates over the arrest phase: whether the subject is held in restraints, and whether an
 * arrest is still under way (from the confrontation until the prisoner reaches the jail).
 */
package dev.selradex.mcacrime.enforcement;

/** Static questions about an {@link ArrestPhase}. */
public final class ArrestPhases {

    private ArrestPhases() {}

    public static boolean isRestrained(ArrestPhase phase) {
        return phase == ArrestPhase.RESTRAINED || phase == ArrestPhase.ESCORTING;
    }

    public static boolean inProgress(ArrestPhase phase) {
        return phase == ArrestPhase.CONFRONTED || phase == ArrestPhase.SURRENDERED || isRestrained(phase);
    }
}
