/*
 * Names the two sentence kinds and turns text into one, ignoring case and surrounding spaces.
 */
package dev.selradex.mcacrime.ledger;

import java.util.Locale;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

public enum SentenceKind {
    CUSTODIAL,
    CAPITAL;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public boolean capital() {
        return this == CAPITAL;
    }

    /**
     * Null, blank or unmatched text gives empty; for example " capital " yields CAPITAL.
     */
    public static Optional<SentenceKind> parse(@Nullable String raw) {
        if (raw == null || raw.isBlank()) {
            return Optional.empty();
        }
        String needle = raw.trim().toUpperCase(Locale.ROOT);
        for (SentenceKind kind : values()) {
            if (kind.name().equals(needle)) {
                return Optional.of(kind);
            }
        }
        return Optional.empty();
    }

    /**
     * A null fallback becomes CUSTODIAL, so the result is never null.
     */
    public static SentenceKind parseOr(@Nullable String raw, SentenceKind fallback) {
        return parse(raw).orElse(fallback == null ? CUSTODIAL : fallback);
    }
}
