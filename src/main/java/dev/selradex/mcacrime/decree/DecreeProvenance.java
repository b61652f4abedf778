/*
 * Where a decree came from: the system itself, another mod's warrant, a command or the royal court
 * menu. Saved by its lowercase id.
 */
package dev.selradex.mcacrime.decree;

import java.util.Locale;
import java.util.Optional;

/** The path a decree was issued through. */
public enum DecreeProvenance {
    SYSTEM,
    EXTERNAL,
    COMMAND,
    MENU;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Null, blank or unknown ids give empty. */
    public static Optional<DecreeProvenance> parse(String id) {
        for (DecreeProvenance provenance : values()) {
            if (provenance.id().equals(id)) {
                return Optional.of(provenance);
            }
        }
        return Optional.empty();
    }
}
