/* Plain stand-in for the host (Forge, older API), written from the mod's callers: an older-style event bus (the event class is taken loosely, as the mod passes a Class<?>). */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<?> eventType, Consumer<T> listener);

    boolean post(Event event);

    void unregister(Object listener);
}
