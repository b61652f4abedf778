/*
 * Holds one capital as MCA Crime reads it. A null dimension or state is turned into an empty
 * string, so the three predicate methods never meet null.
 */
package dev.selradex.mcacrime.compat;

import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * The shape MCA Crime reads a capital through.
 *
 * @param capitalId         the capital's stable id
 * @param villageId         the MCA village it occupies
 * @param dimensionId       may be empty when Capitals does not report it
 * @param state             the capital's own state label, e.g. {@code ACTIVE}
 * @param playerSovereignId the player crowned here, or {@code null}
 */
public record CapitalView(
        UUID capitalId,
        int villageId,
        String dimensionId,
        String state,
        @Nullable UUID playerSovereignId) {

    /** The state label of an active capital. */
    public static final String STATE_ACTIVE = "ACTIVE";

    public CapitalView {
        Objects.requireNonNull(capitalId, "capitalId");
        // Replacing null with "" lets inDimension test isEmpty() and lets active() compare without
        // a null check.
        dimensionId = dimensionId == null ? "" : dimensionId;
        state = state == null ? "" : state;
    }

    /** {@code true} when Capitals reports the capital as {@code ACTIVE}. */
    public boolean active() {
        // The comparison is exact and case-sensitive: a state of "active" or "" is not active.
        return STATE_ACTIVE.equals(state);
    }

    /** {@code true} when {@code player} currently sits on this capital's throne. */
    public boolean ruledBy(@Nullable UUID player) {
        return player != null && player.equals(playerSovereignId);
    }

    /**
     * {@code true} when the capital has no reported dimension, or it matches
     * {@code dimension}. An absent field is not a veto.
     */
    public boolean inDimension(String dimension) {
        // For example, with dimensionId "" every dimension passes, while with
        // "minecraft:overworld" only that exact string does.
        return dimensionId.isEmpty() || dimensionId.equals(dimension);
    }
}
