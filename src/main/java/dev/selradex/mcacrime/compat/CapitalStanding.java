/*
 * Records a player's rank and three optional titles in one capital. The compact constructor
 * normalises every value once, so callers always see upper-case strings and never a blank or
 * COMMONER title. noble() and displayName() then read only those normalised fields.
 */
package dev.selradex.mcacrime.compat;

import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * How Capitals sees a player inside one capital: their resolved rank and their
 * noble titles.
 *
 * @param rankName     the resolved rank name, upper-cased
 * @param grantedTitle a granted title, or {@code null}
 * @param marriageTitle the title earned by marriage, or {@code null}
 * @param dowagerTitle a dowager title, or {@code null}
 */
public record CapitalStanding(
        String rankName,
        @Nullable String grantedTitle,
        @Nullable String marriageTitle,
        @Nullable String dowagerTitle) {

    /** Ranks Capitals itself reports for an ordinary, untitled resident. */
    public static final Set<String> COMMON_RANKS = Set.of("STRANGER", "COMMONER");

    /** Capitals' own marker for "no noble title". */
    public static final String NO_TITLE = "COMMONER";

    public CapitalStanding {
        Objects.requireNonNull(rankName, "rankName");
        // Upper-casing with Locale.ROOT keeps the result independent of the server's default
        // locale, so COMMON_RANKS lookups still match; for example, "commoner" becomes COMMONER.
        rankName = rankName.toUpperCase(Locale.ROOT);
        // An untitled resident may be reported with the title COMMONER; treat it
        // as "no title" rather than leaking it into callers.
        grantedTitle = normalise(grantedTitle);
        marriageTitle = normalise(marriageTitle);
        dowagerTitle = normalise(dowagerTitle);
    }

    /**
     * Null or blank yields null; otherwise the title is upper-cased and dropped if it equals
     * NO_TITLE. For example, " " gives null, "Duke" gives DUKE, and "commoner" gives null.
     */
    private static @Nullable String normalise(@Nullable String title) {
        if (title == null || title.isBlank()) {
            return null;
        }
        String upper = title.toUpperCase(Locale.ROOT);
        return NO_TITLE.equals(upper) ? null : upper;
    }

    /** {@code true} when the player's rank is not a common one or they hold any noble title in this capital. */
    public boolean noble() {
        // Either condition is enough: a STRANGER with a marriage title is noble, and so is a rank
        // outside COMMON_RANKS with no titles at all.
        return !COMMON_RANKS.contains(rankName)
                || grantedTitle != null || marriageTitle != null || dowagerTitle != null;
    }

    /** The best name to address them by: a granted title, else their marriage title, else their dowager title, else their rank. */
    public String displayName() {
        // The order of precedence is fixed, and rankName is the fallback, which the constructor
        // has already made non-null, so the result is never null.
        if (grantedTitle != null) {
            return grantedTitle;
        }
        if (marriageTitle != null) {
            return marriageTitle;
        }
        if (dowagerTitle != null) {
            return dowagerTitle;
        }
        return rankName;
    }
}
