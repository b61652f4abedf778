/* Plain stand-in for Townstead, written from the names TownsteadV1Binding looks up: subscriptions to Townstead's events, and their delivery. */
package com.aetherianartificer.townstead.api.v1;

import com.aetherianartificer.townstead.api.v1.event.Subscription;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class EventsApi {
    private record Listener(Class<?> type, Consumer<Object> consumer) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    public Subscription subscribe(Class type, Consumer listener) {
        Listener entry = new Listener(type, listener);
        listeners.add(entry);
        return () -> listeners.remove(entry);
    }

    /** Host-internal: hands an event to every subscriber of its type. */
    public void post(Object event) {
        for (Listener listener : listeners) if (listener.type().isInstance(event)) listener.consumer().accept(event);
    }
}
