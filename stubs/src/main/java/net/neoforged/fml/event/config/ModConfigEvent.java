/* Plain stand-in for the host (NeoForge), written from the mod's callers: a config event on the mod bus; Reloading is posted when a config file changes. */
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;

public class ModConfigEvent extends Event {
    public static class Reloading extends ModConfigEvent {}
}
