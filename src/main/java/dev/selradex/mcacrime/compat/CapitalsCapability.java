/*
 * Enumerates the Capitals features the bridge can bind. Adapters report a set of these,
 * CapitalsBridge gates each wrapper on one of them, and CapitalsDiagnostics prints each constant's
 * id and description as a line.
 */
package dev.selradex.mcacrime.compat;

/**
 * The parts of MCA Capitals the integration can bind, each with an id and a
 * human-readable description for diagnostics.
 */
public enum CapitalsCapability {

    /** Which capital is seated in a given village, and its state. */
    REGISTRY("registry", "Which capital is seated in a village, its id, dimension and state."),

    /** Who sits on a capital's throne, and the rank Capitals resolves for a player there. */
    AUTHORITY("authority", "Who sits on a capital's throne, and the rank Capitals resolves for a player there."),

    /** A player's granted, marriage and dowager titles inside one capital. */
    TITLES("titles", "A player's granted, marriage and dowager noble titles in one capital."),

    /** The Hand, Commander, Master of Laws, Herald and royal guard of a capital. */
    COURT("court", "The Hand, Lord Commander, Master of Laws, Herald and the royal guard of a capital."),

    /** Writing a capital chronicle entry, directly or through the herald. */
    CHRONICLE("chronicle", "Writing one line into a capital's chronicle, with or without the herald."),

    /** Capitals' own warrants against a player, read only. */
    PLAYER_WARRANTS("player_warrants", "Whether Capitals itself holds a warrant against a player in a capital (read only).");

    /**
     * A short lower-case key shown at the start of a diagnostics line, as in "player_warrants:
     * bound".
     */
    private final String id;
    /**
     * The sentence appended after the id in each diagnostics capability line.
     */
    private final String description;

    CapitalsCapability(String id, String description) {
        this.id = id;
        this.description = description;
    }

    /**
     * decreeState() joins these ids with ", " to list missing capabilities, for example "registry,
     * titles".
     */
    public String id() {
        return id;
    }

    public String description() {
        return description;
    }
}
