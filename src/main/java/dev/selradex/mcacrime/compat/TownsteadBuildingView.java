/*
 * One Townstead building as read: its id and village, type, family and tier, its centre and its
 * inclusive box, whether it is complete, and which source read it. contains and intersects test
 * blocks and boxes against the inclusive bounds.
 */
package dev.selradex.mcacrime.compat;

/** A Townstead building with an inclusive box. */
public record TownsteadBuildingView(
        int id,
        int villageId,
        String type,
        int size,
        int centerX,
        int centerY,
        int centerZ,
        int minX,
        int minY,
        int minZ,
        int maxX,
        int maxY,
        int maxZ,
        /** The type an internal source reports; empty from the v1 API. */
        String internalType,
        /** The id an internal source reports; -1 from the v1 API. */
        int internalId,
        String family,
        int tier,
        boolean complete,
        /** Which reader produced the view, for example {@code v1}. */
        String source
) {
    public TownsteadBuildingView {
        type = type == null ? "" : type;
        internalType = internalType == null ? "" : internalType;
        family = family == null ? "" : family;
        source = source == null ? "" : source;
    }

    /** Whether the block lies inside the box, edges included. */
    public boolean contains(int x, int y, int z) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    /** Whether this box and the given inclusive box share at least one block. */
    public boolean intersects(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        return this.minX <= maxX && this.maxX >= minX && this.minY <= maxY && this.maxY >= minY
                && this.minZ <= maxZ && this.maxZ >= minZ;
    }
}
