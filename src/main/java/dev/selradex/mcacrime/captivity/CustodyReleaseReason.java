/*
 * Why a custody record ended: an administrative release, a sentence served, the captivity cap, the
 * captor being gone or letting go, an escape, a rescue, or the captive's execution.
 */
package dev.selradex.mcacrime.captivity;

/** Why custody ended. */
public enum CustodyReleaseReason {
    ADMIN,
    SENTENCE_SERVED,
    CAPTIVITY_CAP,
    CAPTOR_GONE,
    RELEASED_BY_CAPTOR,
    ESCAPED,
    RESCUED,
    EXECUTED
}
