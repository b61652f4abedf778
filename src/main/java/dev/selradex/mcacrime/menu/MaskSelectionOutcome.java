package dev.selradex.mcacrime.menu;

/** Why a selection did or did not become the active recipe. */
public enum MaskSelectionOutcome {
    /** The recipe is now selected. */
    ACCEPTED,
    /** The targeted container was not the open one. */
    WRONG_CONTAINER,
    /** The selection was made against an outdated generation. */
    STALE_GENERATION,
    /** The picked recipe is not known. */
    UNKNOWN_RECIPE;

    /**
     * Every rejection reason reads as false here; callers that need the reason must switch on the
     * value.
     */
    public boolean accepted() {
        return this == ACCEPTED;
    }
}
