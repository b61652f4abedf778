/* Plain stand-in for the host (Forge, older API), written from the mod's callers: the physical side. */
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
