/* Plain stand-in for the host (Minecraft), written from the mod's callers: a vertex sink that takes nothing. */
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
