package dev.selradex.mcacrime.action;

/** What an action is aimed at. */
public enum ActionTargetKind {
    /** Acts on another entity. */
    ENTITY,
    /** Acts on the actor itself. */
    SELF
}
