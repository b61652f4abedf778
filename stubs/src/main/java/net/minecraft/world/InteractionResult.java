/* Plain stand-in for the host (Minecraft), written from the mod's callers: the outcome of a use or interaction. */
package net.minecraft.world;

public enum InteractionResult { SUCCESS, SUCCESS_NO_ITEM_USED, CONSUME, CONSUME_PARTIAL, PASS, FAIL }
