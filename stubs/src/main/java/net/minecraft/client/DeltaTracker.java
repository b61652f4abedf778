/* Plain stand-in for the host (Minecraft), written from the mod's callers: the partial tick of a frame. */
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
