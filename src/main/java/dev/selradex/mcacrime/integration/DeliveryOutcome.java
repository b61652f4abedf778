/*
 * What one delivery attempt of a queued integration operation came to.
 */
package dev.selradex.mcacrime.integration;

/** The outcome of a delivery attempt. */
public enum DeliveryOutcome {
    /** Handled; the operation is complete. */
    SUCCESS,
    /** Claimed, waiting for the claim to be saved. */
    AWAITING_LINK,
    /** The other side or the actor is absent; try again later. */
    UNAVAILABLE,
    /** Cannot ever be delivered; discard it. */
    INVALID
}
