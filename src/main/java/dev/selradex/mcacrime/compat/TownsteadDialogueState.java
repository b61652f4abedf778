/*
 * The client's Townstead dialogue state, reset with every other client cache when the player leaves
 * a world. No Townstead dialogue is kept on the client yet, so clearing has nothing to drop.
 */
package dev.selradex.mcacrime.compat;

/** Client-side state of Townstead dialogue. */
public final class TownsteadDialogueState {

    private TownsteadDialogueState() {
    }

    /** Drops whatever dialogue state the client holds. */
    public static void clear() {
        // Nothing is held yet.
    }
}
