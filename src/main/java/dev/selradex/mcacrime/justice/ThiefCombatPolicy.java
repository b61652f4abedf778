/*
 * The per-world rule for when a player may fight a villager thief. decide turns the facts
 * ThiefCombatService gathers into a Reason; the order of its checks is the rule: who may never be
 * attacked as a thief comes first, then lawful force that every policy allows (an outlaw, a thief
 * threatening the player right now), and last what each policy adds for a known thief.
 */
package dev.selradex.mcacrime.justice;

import java.util.Locale;

/** When fighting a thief is lawful. */
public enum ThiefCombatPolicy {
    /** Only a thief threatening the player right now may be fought. */
    SELF_DEFENSE,
    /** Also a thief the player saw stealing, or one with a warrant out. */
    WITNESSED,
    /** Any villager known to be a thief. */
    ANY_THIEF;

    /** Why an attack on a villager is or is not lawful thief combat. */
    public enum Reason {
        /** An ordered execution strike. */
        LAWFUL_EXECUTION(true),
        /** The victim is an outlaw and outlaw combat is legal. */
        OUTLAW(true),
        /** The thief is threatening the attacker now. */
        SELF_DEFENSE(true),
        /** The attacker saw the thief's crime. */
        WITNESSED(true),
        /** A warrant names the thief. */
        REPORTED(true),
        /** The victim is a known thief and the policy allows fighting any. */
        KNOWN_THIEF(true),
        /** Villagers cannot be told apart right now. */
        UNCLASSIFIED(false),
        /** A guard or other responder is never fair game. */
        RESPONDER(false),
        /** The victim is not an adult villager. */
        NOT_A_VILLAGER(false),
        /** The victim is restrained or held captive. */
        RESTRAINED(false),
        /** The victim is not a known thief. */
        NOT_A_THIEF(false),
        /** A known thief, but the policy needs more than that. */
        NOT_ALLOWED(false);

        private final boolean lawful;

        Reason(boolean lawful) {
            this.lawful = lawful;
        }

        public boolean lawful() {
            return lawful;
        }
    }

    public Reason decide(boolean confirmedThief, boolean classifiable, boolean responder, boolean restrained,
            boolean witnessed, boolean reported, boolean activelyThreatening, boolean classifiableVillager,
            boolean outlaw) {
        if (!classifiable) return Reason.UNCLASSIFIED;
        if (responder) return Reason.RESPONDER;
        if (!classifiableVillager) return Reason.NOT_A_VILLAGER;
        if (restrained) return Reason.RESTRAINED;
        if (outlaw) return Reason.OUTLAW;
        if (activelyThreatening) return Reason.SELF_DEFENSE;
        if (!confirmedThief) return Reason.NOT_A_THIEF;
        return switch (this) {
            case SELF_DEFENSE -> Reason.NOT_ALLOWED;
            case WITNESSED -> witnessed ? Reason.WITNESSED : reported ? Reason.REPORTED : Reason.NOT_ALLOWED;
            case ANY_THIEF -> Reason.KNOWN_THIEF;
        };
    }

    /** The rule as stored with a decision, e.g. {@code "witnessed"}. */
    public String ruleValue() {
        return name().toLowerCase(Locale.ROOT);
    }
}
