/*
 * The region test of jail containment: a box around the anchor, radius blocks to each side and
 * below, and radius plus one above so a standing prisoner's head is inside.
 */
package dev.selradex.mcacrime.jail;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Whether a position lies in a jail's region. */
public final class JailRegion {

    private JailRegion() {}

    /** False without an anchor or in another dimension. */
    public static boolean contains(@Nullable BlockPos anchor, int radius, ResourceLocation anchorDim,
                                   BlockPos pos, ResourceLocation posDim) {
        if (anchor == null || anchorDim == null || !anchorDim.equals(posDim)) {
            return false;
        }
        int dy = pos.getY() - anchor.getY();
        return Math.abs(pos.getX() - anchor.getX()) <= radius && Math.abs(pos.getZ() - anchor.getZ()) <= radius
                && dy >= -radius && dy <= radius + 1;
    }
}
