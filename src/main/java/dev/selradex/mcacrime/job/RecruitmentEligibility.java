/*
 * Turns a snapshot of villager Facts into one recruitment Verdict, testing conditions in a fixed
 * order so the first match wins.
 */
package dev.selradex.mcacrime.job;

public final class RecruitmentEligibility {

	public enum Verdict {

		ELIGIBLE,

		EMPLOYED,

		TRADED,

		PROTECTED,

		UNREADABLE;

		public boolean eligible() { return this == ELIGIBLE; }

		public boolean rejected() { return this != ELIGIBLE; }

	}

	public record Facts(boolean readable,

			boolean unemployed,

			boolean protectedNpc,

			int tradingXp,

			int level,

			boolean offerUsed) {

		/**
		 * readable and protectedNpc are both false, so evaluate() returns UNREADABLE for this
		 * value.
		 */
		public static Facts unreadable() { return new Facts(false, false, false, 0, 1, false); }

	}

	private RecruitmentEligibility() {}

	/**
	 * Protection is checked before readability, so a protected NPC gets PROTECTED even with
	 * unreadable facts; null facts give UNREADABLE.
	 */
	public static Verdict evaluate(Facts facts) {

		if (facts == null) return Verdict.UNREADABLE;

		if (facts.protectedNpc()) return Verdict.PROTECTED;

		if (!facts.readable()) return Verdict.UNREADABLE;

		if (!facts.unemployed()) return Verdict.EMPLOYED;

		// Any sign of trading rejects the villager: tradingXp 0 with level 2 still returns TRADED.
		if (facts.tradingXp() <= 0 && facts.level() <= 1 && !facts.offerUsed()) {

			return Verdict.ELIGIBLE;

		}

		return Verdict.TRADED;

	}

}
