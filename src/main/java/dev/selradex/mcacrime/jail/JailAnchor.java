/*
 * Where a jail confinement stands and how far around it the prisoner is held.
 */
package dev.selradex.mcacrime.jail;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/** A jail anchor: position, dimension and radius. */
public record JailAnchor(BlockPos pos, ResourceLocation dim, int radius) {}
