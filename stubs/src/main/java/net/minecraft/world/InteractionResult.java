/* Plain stand-in for the host (Minecraft), written from the mod's callers: the outcome of a use or interaction. */
package net.minecraft.world;

public enum InteractionResult { SUCCESS, CONSUME, PASS, FAIL }
