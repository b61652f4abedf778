/* Plain stand-in for the host (Minecraft), written from the mod's callers: a particle with no options. */
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
    private final String name;

    public SimpleParticleType(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
