/* Plain stand-in for the host (NeoForge), written from the mod's callers: after each client tick (posted by the stand-in loader's tick). */
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    public static class Post extends ClientTickEvent {
    }
}
