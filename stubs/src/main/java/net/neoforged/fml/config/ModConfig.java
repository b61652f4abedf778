/* Plain stand-in for the host (NeoForge), written from the mod's callers: config kinds. */
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
