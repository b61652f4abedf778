/* Plain stand-in for the host (NeoForge), written from the mod's callers: what ModContainer.registerConfig takes. */
package net.neoforged.fml.config;

public interface IConfigSpec {
}
