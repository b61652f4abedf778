/* Plain stand-in for the host (Minecraft), written from the mod's callers: a data-driven kind of damage, named by its registry key. */
package net.minecraft.world.damagesource;

public final class DamageType {
}
