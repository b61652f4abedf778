/*
 * Encodes which moves between Resolution values a case may make. Final and actionable groups are
 * named, allowed gives a yes/no answer, and classify separates a repeated move from a forbidden
 * one.
 */
package dev.selradex.mcacrime.ledger;

public final class CaseTransitions {

    private CaseTransitions() {
    }

    public enum Outcome {
        ALLOWED,
        DUPLICATE,
        REJECTED
    }

    public static boolean isFinal(Resolution r) {
        return r == Resolution.SERVED || r == Resolution.FINED || r == Resolution.PARDONED
                || r == Resolution.EXPIRED || r == Resolution.DECEASED;
    }

    public static boolean isActionable(Resolution r) {
        return r == Resolution.UNRESOLVED || r == Resolution.ESCAPED;
    }

    /**
     * Reopening to UNRESOLVED and pardoning are checked before the from-state and both need
     * privilege. Otherwise UNRESOLVED or ESCAPED may move to a final state (UNRESOLVED also to
     * ESCAPED), and leaving a final state needs privilege. For example, FINED to SERVED is true
     * only when privileged.
     */
    public static boolean allowed(Resolution from, Resolution to, boolean privileged) {
        if (from == null || to == null || from == to) {
            return false;
        }
        if (to == Resolution.UNRESOLVED) {
            return privileged;
        }
        if (to == Resolution.PARDONED) {
            return privileged && (from == Resolution.UNRESOLVED || from == Resolution.ESCAPED);
        }
        return switch (from) {
            case UNRESOLVED -> to == Resolution.FINED || to == Resolution.SERVED
                    || to == Resolution.ESCAPED || to == Resolution.EXPIRED || to == Resolution.DECEASED;
            case ESCAPED -> to == Resolution.FINED || to == Resolution.SERVED
                    || to == Resolution.EXPIRED || to == Resolution.DECEASED;
            case SERVED, FINED, PARDONED, EXPIRED, DECEASED -> privileged;
        };
    }

    /**
     * Where allowed returns false for a same-state move, this reports DUPLICATE, so a repeat can
     * be told apart from a rejected move.
     */
    public static Outcome classify(Resolution from, Resolution to, boolean privileged) {
        if (from == null || to == null) {
            return Outcome.REJECTED;
        }
        if (from == to) {
            return Outcome.DUPLICATE;
        }
        return allowed(from, to, privileged) ? Outcome.ALLOWED : Outcome.REJECTED;
    }
}
