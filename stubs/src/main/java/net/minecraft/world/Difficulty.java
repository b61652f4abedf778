/* Plain stand-in for the host (Minecraft), written from the mod's callers: the world difficulty. */
package net.minecraft.world;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }
