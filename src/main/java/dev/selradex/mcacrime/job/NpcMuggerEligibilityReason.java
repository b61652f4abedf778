/*
 * Lists why a villager can or cannot become an NPC mugger.
 */
package dev.selradex.mcacrime.job;

import java.util.Locale;

public enum NpcMuggerEligibilityReason {

	ELIGIBLE,

	RESPONDER,

	CLASSIFICATION_UNAVAILABLE,

	NOT_LOADED,

	NOT_A_VILLAGER,

	NOT_ADULT,

	NOT_A_THIEF,

	ESTABLISHED_PROFESSION;

	/**
	 * Lower-cases the constant name with Locale.ROOT, so NOT_A_THIEF always yields
	 * mcacrime.job.rejected.not_a_thief.
	 */
	public String messageKey() {

		return "mcacrime.job.rejected." + name().toLowerCase(Locale.ROOT);

	}

}
