/* Plain stand-in for the host (Minecraft), written from the mod's callers: heightmap kinds the level answers getHeight for. */
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types { WORLD_SURFACE, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES }
}
