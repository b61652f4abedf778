/*
 * The facts that decide whether a villager can be, or stay, an NPC mugger. The reasons a villager
 * is refused are NpcMuggerEligibilityReason.
 */
package dev.selradex.mcacrime.job;

/** NPC mugger eligibility. */
public final class NpcMuggerEligibility {

    /**
     * What is known about a villager: whether it is loaded, an MCA villager, adult, on record as a
     * thief, whether villagers can be classified at all, and whether it is a responder.
     */
    public record Facts(boolean loaded, boolean mcaVillager, boolean adult, boolean thiefRecord,
            boolean classifiable, boolean responder) {
    }

    private NpcMuggerEligibility() {
    }
}
