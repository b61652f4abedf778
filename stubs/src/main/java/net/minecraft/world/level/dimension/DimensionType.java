/* Plain stand-in for the host (Minecraft), written from the mod's callers: a dimension's height range and whether it has a ceiling. */
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasCeiling, int minY, int height, int logicalHeight) {}
