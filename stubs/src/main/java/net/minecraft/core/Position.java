/* Plain stand-in for the host (Minecraft), written from the mod's callers: a point with double coordinates. */
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
