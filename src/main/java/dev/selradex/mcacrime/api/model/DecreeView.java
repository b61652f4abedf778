package dev.selradex.mcacrime.api.model;

import java.util.Optional;
import java.util.UUID;

/**
 * Read-only view of a decree and its outcome.
 *
 * <p>{@link #answeringSentence()} is empty when no answering sentence is present.</p>
 */
public record DecreeView(
        UUID decreeId,
        UUID offender,
        CrimeCommunityKey community,
        UUID capitalId,
        UUID issuedBy,
        String reason,
        long issuedAt,
        long expiresAt,
        String state,
        long endedAt,
        Optional<UUID> answeringSentence) {

    public DecreeView {
        // Turning null into empty means answeringSentence() never returns null.
        answeringSentence = answeringSentence == null ? Optional.empty() : answeringSentence;
        reason = reason == null ? "" : reason;
        state = state == null ? "" : state;
    }

    /** True while the decree's state is {@code open}. */
    public boolean open() {
        // This is an exact, case-sensitive match. Every other state, including the empty default,
        // counts as not open.
        return "open".equals(state);
    }
}
