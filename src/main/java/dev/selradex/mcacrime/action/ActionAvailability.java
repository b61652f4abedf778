/*
 * The answer of CrimeActionHandler.evaluate: the action is offered and usable, offered but blocked
 * with a translation key saying why, or not offered at all (a hidden action shows no reason).
 */
package dev.selradex.mcacrime.action;

/** Whether an action is offered to an actor for a target. */
public record ActionAvailability(State state, String reason) {

    public enum State {
        AVAILABLE,
        BLOCKED,
        HIDDEN
    }

    public static ActionAvailability available() {
        return new ActionAvailability(State.AVAILABLE, "");
    }

    public static ActionAvailability blocked(String translationKey) {
        return new ActionAvailability(State.BLOCKED, translationKey);
    }

    public static ActionAvailability hidden(String reason) {
        return new ActionAvailability(State.HIDDEN, reason);
    }

    public boolean usable() {
        return state == State.AVAILABLE;
    }

    public boolean shown() {
        return state != State.HIDDEN;
    }
}
