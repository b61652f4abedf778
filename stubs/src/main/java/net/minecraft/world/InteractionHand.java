/* Plain stand-in for the host (Minecraft), written from the mod's callers: which hand acts. */
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
