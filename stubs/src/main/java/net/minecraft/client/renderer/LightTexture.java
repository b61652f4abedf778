/* Plain stand-in for the host (Minecraft), written from the mod's callers: the packed full-bright light value. */
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = 15728880;
}
