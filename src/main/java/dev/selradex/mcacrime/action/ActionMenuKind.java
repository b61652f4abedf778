package dev.selradex.mcacrime.action;

/** Which menu an action is offered from. */
public enum ActionMenuKind {
    /**
     * This names the menu an action appears in, not what the action targets.
     */
    VILLAGER,
    CAPTIVE,
    SELF
}
