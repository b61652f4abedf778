/* Plain stand-in for the host (Forge, older API), written from the mod's callers: listener order, first to last. */
package net.minecraftforge.eventbus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
