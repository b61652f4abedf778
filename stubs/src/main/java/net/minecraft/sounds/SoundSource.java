/* Plain stand-in for the host (Minecraft), written from the mod's callers: the volume category a sound plays under. */
package net.minecraft.sounds;

public enum SoundSource { MASTER, BLOCKS, PLAYERS }
