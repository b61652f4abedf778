/*
 * Holds an immutable view of one capital sentence, normalising its inputs in the compact
 * constructor and working out the remaining execution window on demand. The optional device array
 * is cloned both when stored and when read, so neither the caller's array nor a returned one can
 * alter the record.
 */
package dev.selradex.mcacrime.api.model;

import java.util.Optional;
import java.util.UUID;

/**
 * A snapshot of one capital sentence. {@link #device} is defensively copied on construction and
 * on access.
 *
 * @param subject          the subject's id
 * @param subjectIsPlayer  whether {@code subject} is a player
 * @param sentenceId       the capital sentence's own id
 * @param holdingTicks     the holding ticks, never negative
 * @param pendingExecution whether the subject awaits execution
 * @param device           the device positions (defensively copied)
 * @param expiresAt        the expiry time, never negative; used only while {@code pendingExecution}
 */
public record CapitalSentenceView(UUID subject, boolean subjectIsPlayer, UUID sentenceId, long holdingTicks, boolean pendingExecution,
                                  Optional<long[]> device, long expiresAt) {

    public CapitalSentenceView {
        // A null Optional becomes empty instead of failing later, and the clone detaches the
        // stored array from the caller's.
        device = device == null ? Optional.empty() : device.map(array -> array.clone());
        // Negative inputs clamp to zero, so a holdingTicks of -5 is stored as 0.
        holdingTicks = Math.max(0L, holdingTicks);
        expiresAt = Math.max(0L, expiresAt);
    }

    /** A defensive copy - mutating the returned array never leaks into the snapshot. */
    @Override
    public Optional<long[]> device() {
        return device.map(array -> array.clone());
    }

    /**
     * The time remaining until {@code expiresAt}.
     *
     * @return the time left, or 0 when not pending execution or already expired
     */
    public long windowRemaining(long now) {
        // With expiresAt 1000 and now 400 this gives 600; with now 1200 the difference of -200
        // clamps to 0.
        return pendingExecution ? Math.max(0L, expiresAt - now) : 0L;
    }
}
