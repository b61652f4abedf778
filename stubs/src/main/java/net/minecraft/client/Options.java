/* Plain stand-in for the host (Minecraft), written from the mod's callers: the client options read by renderers. */
package net.minecraft.client;

public class Options {
    public boolean hideGui;

    public float getBackgroundOpacity(float fallback) { return fallback; }
}
