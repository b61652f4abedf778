/*
 * Why a frisk take was refused; NONE when it went through.
 */
package dev.selradex.mcacrime.frisk;

import java.util.Locale;

/** The outcome of a take request. */
public enum FriskRefusal {
    NONE,
    NO_SESSION,
    NOT_VISIBLE,
    SLOT_CHANGED,
    ALREADY_DONE,
    DESTINATION_REFUSED,
    LEDGER_FULL,
    NOT_YOUR_PURSE;

    /** The message shown for a refusal, for example {@code mcacrime.frisk.refused.slot_changed}. */
    public String messageKey() {
        return "mcacrime.frisk.refused." + name().toLowerCase(Locale.ROOT);
    }
}
