/* Plain stand-in for the host (Minecraft), written from the mod's callers: how a block reacts to a piston. */
package net.minecraft.world.level.material;

public enum PushReaction { NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY }
