/* Plain stand-in for the host (Minecraft), written from the mod's callers: the vanilla particles the mod spawns. */
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType END_ROD = new SimpleParticleType("minecraft:end_rod");
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType("minecraft:happy_villager");
}
