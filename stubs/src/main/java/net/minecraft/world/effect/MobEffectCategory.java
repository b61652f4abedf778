/* Plain stand-in for the host (Minecraft), written from the mod's callers: whether an effect helps or harms. */
package net.minecraft.world.effect;

public enum MobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }
