/* Plain stand-in for the host (Minecraft), written from the mod's callers: marks a block that can hold water. */
package net.minecraft.world.level.block;

public interface SimpleWaterloggedBlock {}
