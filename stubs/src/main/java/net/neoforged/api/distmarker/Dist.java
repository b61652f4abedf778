/* Plain stand-in for the host (NeoForge), written from the mod's callers: the physical side. */
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() { return this == CLIENT; }
}
