/* Plain stand-in for the host (Minecraft), written from the mod's callers: the kind of a narrated piece of text. */
package net.minecraft.client.gui.narration;

public enum NarratedElementType { TITLE }
