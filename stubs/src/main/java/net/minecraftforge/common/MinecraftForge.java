/* Plain stand-in for the host (Forge, older API), written from the mod's callers: the older-style game bus, a plain list of listeners by priority. */
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    public static IEventBus EVENT_BUS = new Bus();

    /** Host-internal: the stand-in bus; post runs the listeners whose class matches, by priority. */
    public static class Bus implements IEventBus {
        private record Listener(EventPriority priority, Class<?> type, Consumer<Event> consumer) {}
        private final List<Listener> listeners = new ArrayList<>();

        @SuppressWarnings("unchecked")
        public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<?> eventType, Consumer<T> listener) {
            listeners.add(new Listener(priority, eventType, (Consumer<Event>) listener));
            listeners.sort(Comparator.comparing(Listener::priority));
        }

        public boolean post(Event event) {
            for (Listener l : List.copyOf(listeners)) if (l.type().isInstance(event)) l.consumer().accept(event);
            return false;
        }

        public void unregister(Object listener) { listeners.removeIf(l -> l.consumer() == listener); }
    }
}
