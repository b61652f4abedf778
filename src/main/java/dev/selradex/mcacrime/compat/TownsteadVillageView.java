/*
 * Holds one Townstead village's bounds, centre, counts and the lookup kind that found it. The
 * compact constructor insists on a dimension and blanks null strings. inTownRange tests a block
 * against the bounds widened by the margin, and community() maps the dimension and village id to
 * an MCA Crime community key.
 */
package dev.selradex.mcacrime.compat;

import dev.selradex.mcacrime.api.model.CrimeCommunityKey;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * A Townstead village as seen for a lookup, with its bounds, counts and the
 * kind of match that produced it.
 */
public record TownsteadVillageView(
        ResourceLocation dimension,
        int villageId,
        String name,
        int centerX,
        int centerY,
        int centerZ,
        int minX,
        int minY,
        int minZ,
        int maxX,
        int maxY,
        int maxZ,
        int residentCount,
        int loadedResidentCount,
        int buildingCount,
        /** The margin, in blocks, added around the village bounds for the town range. */
        int rangeMargin,
        /** Which kind of lookup produced this view; one of the MATCH_ constants. */
        String match
) {
    /** The point lies within the village. */
    public static final String MATCH_WITHIN = "within";
    /** The village is the nearest one. */
    public static final String MATCH_NEAREST = "nearest";
    /** The village is the subject's home. */
    public static final String MATCH_HOME = "home";
    /** The village was looked up by id. */
    public static final String MATCH_ID = "id";

    public TownsteadVillageView {
        // A missing dimension is rejected outright, since community() and describe() both need it.
        if (dimension == null) throw new IllegalArgumentException("a village view must name its dimension");
        name = name == null ? "" : name;
        match = match == null ? "" : match;
    }

    /** The MCA Crime community of this village. */
    public Optional<CrimeCommunityKey> community() {
        // The result is whatever CrimeCommunityKey.of yields for this dimension and id, so it may
        // be empty.
        return CrimeCommunityKey.of(dimension, villageId);
    }

    /**
     * Whether a block lies within the village bounds expanded by
     * {@link #rangeMargin} (never negative) on every side.
     */
    public boolean inTownRange(int x, int y, int z) {
        // A negative margin is clamped to zero, so the range is never smaller than the bounds
        // themselves.
        int m = Math.max(0, rangeMargin);
        // All bounds are inclusive. Example: minX 10, maxX 20, margin 8 accepts x from 2 to 28.
        return x >= minX - m && x <= maxX + m
                && z >= minZ - m && z <= maxZ + m
                && y >= minY - m && y <= maxY + m;
    }

    /** One-line diagnostic description. */
    public String describe() {
        // The margin printed is the raw field value, which can be negative even though inTownRange
        // clamps it to zero.
        return "village: " + (name.isEmpty() ? "#" + villageId : name + " (#" + villageId + ")")
                + " in " + dimension
                + " [" + match + "]"
                + ", residents " + loadedResidentCount + "/" + residentCount + " loaded"
                + ", buildings " + buildingCount
                + ", centre " + centerX + "," + centerY + "," + centerZ
                + ", range margin " + rangeMargin;
    }
}
