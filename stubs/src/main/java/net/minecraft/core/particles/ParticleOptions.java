/* Plain stand-in for the host (Minecraft), written from the mod's callers: what a particle effect is. */
package net.minecraft.core.particles;

public interface ParticleOptions {
}
