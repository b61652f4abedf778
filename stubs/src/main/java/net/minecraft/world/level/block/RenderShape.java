/* Plain stand-in for the host (Minecraft), written from the mod's callers: how a block is drawn. */
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
