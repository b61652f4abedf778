/*
 * Diagnostic crime log lines (decrees issued, stolen goods moved, NPC crime episodes), written at
 * debug level so they show only when the logger is set to debug.
 */
package dev.selradex.mcacrime.util;

import dev.selradex.mcacrime.McaCrime;

/**
 * Debug logging for crime events.
 */
public final class CrimeDebug {

    private CrimeDebug() {
    }

    /** One debug line in SLF4J {@code {}} format. */
    public static void crime(String message, Object... args) {
        McaCrime.LOGGER.debug("[crime] " + message, args);
    }
}
