/*
 * Immutable snapshot of a capital's four court office holders, any of which may be null, with one
 * membership test that spans all four.
 */
package dev.selradex.mcacrime.compat;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * The people who hold a capital's court.
 *
 * <p>Capitals calls them the Hand, the Lord Commander, the Master of Laws and
 * the Herald. Each slot may be empty.
 */
public record CapitalCourtView(
        @Nullable UUID hand,
        @Nullable UUID commander,
        @Nullable UUID masterOfLaws,
        @Nullable UUID herald) {

    /** {@code true} when {@code villager} holds any of the court's offices. */
    public boolean holdsOffice(@Nullable UUID villager) {
        // A null villager never holds office, so empty slots can never match.
        return villager != null && (villager.equals(hand) || villager.equals(commander)
                || villager.equals(masterOfLaws) || villager.equals(herald));
    }
}
