/*
 * Lists the reasons a decree may cite and maps each one to a lowercase id, a translation key and
 * English fallback text. parse() turns a client-sent id back into a constant.
 */
package dev.selradex.mcacrime.decree;

import java.util.Optional;

/** Why a crown issues a decree. */
public enum DecreeReason {
    TRESPASS,
    DISORDER,
    DEFIANCE,
    TREASON,
    OTHER;

    public String id() {
        // Locale.ROOT keeps ids the same on every server locale; for example, TREASON becomes
        // "treason".
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public String labelKey() {
        return "mcacrime.decree.reason." + id();
    }

    /** Fallback text used in the chronicle when no translation is available. */
    public String fallback() {
        return switch (this) {
            case TRESPASS -> "trespass";
            case DISORDER -> "disorder";
            case DEFIANCE -> "defiance of the Crown";
            case TREASON -> "treason";
            case OTHER -> "the Crown's own reasons";
        };
    }

    /**
     * The input is trimmed and upper-cased first, so " Defiance " parses. Null, blank or unknown
     * text gives empty instead of letting valueOf's exception escape.
     */
    public static Optional<DecreeReason> parse(String raw) {
        if (raw == null || raw.isBlank()) {
            return Optional.empty();
        }
        try {
            return Optional.of(valueOf(raw.trim().toUpperCase(java.util.Locale.ROOT)));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }
}
