package dev.selradex.mcacrime.frisk;

import java.util.Locale;

/** How a seized entry is handled. */
public enum SeizureKind {
    /** Lawful search: the take becomes owner-owned escrow. */
    LAWFUL_SEARCH,
    /** Criminal seizure of the goods. */
    CRIMINAL_SEIZURE;

    /** Whether the take is escrowed to the owner (a lawful search). */
    public boolean escrowed() {
        return this == LAWFUL_SEARCH;
    }

    /** Whether this is a criminal seizure. */
    public boolean criminal() {
        return this == CRIMINAL_SEIZURE;
    }

    /**
     * The key comes from the constant's name. For example, CRIMINAL_SEIZURE gives
     * mcacrime.frisk.seizure.criminal_seizure, so renaming a constant changes its key.
     */
    public String messageKey() {
        return "mcacrime.frisk.seizure." + name().toLowerCase(Locale.ROOT);
    }
}
