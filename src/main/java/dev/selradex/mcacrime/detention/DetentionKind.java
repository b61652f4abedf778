/*
 * The kinds of detention device a subject can be held in, each with a lowercase id.
 */
package dev.selradex.mcacrime.detention;

import java.util.Locale;

/** A detention device kind. */
public enum DetentionKind {
    GALLOWS,
    PILLORY;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
