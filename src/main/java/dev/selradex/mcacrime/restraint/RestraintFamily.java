/*
 * The family of a restraint item: which definitions it can be applied as, and which key opens it.
 * The id is the lower-case name, used in tooltip keys.
 */
package dev.selradex.mcacrime.restraint;

import java.util.Locale;

/** The family of a restraint item. */
public enum RestraintFamily {
    HANDCUFFS,
    SHACKLES,
    TAPE,
    BUNDLE;

    /** Lower-case name, for example {@code handcuffs}. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
