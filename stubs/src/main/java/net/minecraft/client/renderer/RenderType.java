/* Plain stand-in for the host (Minecraft), written from the mod's callers: render types as plain tokens. */
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType {
    private static final RenderType LINES = new RenderType() { };

    public static RenderType lines() { return LINES; }
    public static RenderType armorCutoutNoCull(ResourceLocation texture) { return new RenderType() { }; }
}
