/*
 * The life states of a decree: open while it binds, then one of the ways it ends. Each state has a
 * lowercase id, which is what decrees save and what the API views carry.
 */
package dev.selradex.mcacrime.decree;

import java.util.Locale;
import java.util.Optional;

/** Where a decree stands: open, or how it ended. */
public enum DecreeState {
    OPEN,
    WITHDRAWN,
    VOID,
    FINED,
    SERVED,
    EXPIRED;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Null, blank or unknown ids give empty. */
    public static Optional<DecreeState> parse(String id) {
        for (DecreeState state : values()) {
            if (state.id().equals(id)) {
                return Optional.of(state);
            }
        }
        return Optional.empty();
    }
}
