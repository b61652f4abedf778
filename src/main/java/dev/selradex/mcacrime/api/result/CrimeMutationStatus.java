/*
 * The answer of a state-changing API call. The constant's name is its stored form, which parse
 * reads back.
 */
package dev.selradex.mcacrime.api.result;

/**
 * How a requested change went.
 */
public enum CrimeMutationStatus {
    APPLIED,
    DUPLICATE,
    NO_MATCH,
    NOT_ALLOWED,
    DISABLED,
    ERROR,
    INVALID_STATE;

    /** The change is in effect (now, or from an earlier identical request). */
    public boolean successful() {
        return this == APPLIED || this == DUPLICATE;
    }

    /** The status with this name; ERROR for an unknown or missing name. */
    public static CrimeMutationStatus parse(String name) {
        for (CrimeMutationStatus status : values()) {
            if (status.name().equals(name)) return status;
        }
        return ERROR;
    }
}
