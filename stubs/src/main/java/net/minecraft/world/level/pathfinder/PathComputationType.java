/* Plain stand-in for the host (Minecraft), written from the mod's callers: the kind of mob a path is computed for. */
package net.minecraft.world.level.pathfinder;

public enum PathComputationType { LAND, WATER, AIR }
