/*
 * Subscribes listeners to Townstead v1 event types through TownsteadV1Handles and turns each
 * received event into a TownsteadInvalidation call. open replaces any earlier subscriptions. It
 * records which event types were subscribed and which were unavailable, and it keeps the handles
 * that dimensionOf and villageIdOf later read through; close undoes all of this. Event objects are
 * read by calling public no-argument methods looked up by name, with the Method cached per event
 * class, so a missing component reads as null. Every listener is wrapped so that an exception
 * never escapes back to the code that publishes the event.
 */
package dev.selradex.mcacrime.compat.townstead;

import dev.selradex.mcacrime.compat.TownsteadCapability;
import dev.selradex.mcacrime.compat.TownsteadInvalidation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

final class TownsteadV1Events {
    /**
     * Pairs an event type name, passed to handles.subscribe as it stands, with the listener it
     * triggers. Political specs are subscribed only when the political context capability is
     * bound.
     */
    private record Spec(String relative, Consumer<Object> listener, boolean political) {}

    /**
     * Close handles for live subscriptions; openCount reports the size of this list.
     */
    private final List<AutoCloseable> open = new ArrayList<>();
    private final List<String> subscribed = new ArrayList<>();
    /**
     * Holds event names whose subscribe returned null, or a single note when the event
     * subscription capability itself is missing.
     */
    private final List<String> unavailable = new ArrayList<>();
    /**
     * Maps each event class to a map from component name to its accessor, filled lazily by read
     * and cleared on close. Concurrent maps are used because read runs outside the synchronized
     * open and close.
     */
    private final Map<Class<?>, Map<String, Method>> accessors = new ConcurrentHashMap<>();
    /**
     * Set from open until close. dimensionOf and villageIdOf take a local copy and yield null or
     * -1 while it is null.
     */
    @Nullable private TownsteadV1Handles v1;

    synchronized void open(TownsteadV1Handles handles) {
        // Closing first means a repeated open drops the previous subscriptions and lists instead
        // of stacking a second set of listeners.
        close();
        v1 = handles;
        // When this capability is missing nothing is subscribed, but v1 stays set, so the lookups
        // through the handles still work.
        if (!handles.has(TownsteadCapability.EVENT_SUBSCRIPTIONS)) {
            unavailable.add("event_subscriptions is not bound");
            return;
        }
        boolean political = handles.has(TownsteadCapability.POLITICAL_CONTEXT);
        for (Spec spec : specs()) {
            if (spec.political() && !political) continue;
            // Catching Throwable stops a failing listener from reaching the event source, and the
            // event is then silently dropped.
            Consumer<Object> guarded = event -> {
                try { spec.listener().accept(event); } catch (Throwable ignored) {}
            };
            AutoCloseable subscription = handles.subscribe(spec.relative(), guarded);
            // A null subscription marks only this event type as unavailable; the rest of the loop
            // still subscribes.
            if (subscription == null) unavailable.add(spec.relative());
            else {
                open.add(subscription);
                subscribed.add(spec.relative());
            }
        }
    }

    synchronized void close() {
        for (AutoCloseable subscription : open) {
            // Each close runs on its own, so one failing subscription does not stop the others
            // from being released.
            try { subscription.close(); } catch (Throwable ignored) {}
        }
        open.clear();
        subscribed.clear();
        unavailable.clear();
        accessors.clear();
        v1 = null;
    }

    /**
     * Lists every event type with its political flag, in specs order, by building a throwaway
     * instance. The lambdas are never run, so no handles are needed.
     */
    static Map<String, Boolean> eventTypes() {
        Map<String, Boolean> out = new LinkedHashMap<>();
        for (Spec spec : new TownsteadV1Events().specs()) out.put(spec.relative(), spec.political());
        return out;
    }

    synchronized int openCount() { return open.size(); }
    synchronized List<String> subscribed() { return List.copyOf(subscribed); }
    synchronized List<String> unavailable() { return List.copyOf(unavailable); }

    /**
     * The three seat events all forward the same "seat" kind, so TownsteadInvalidation cannot tell
     * them apart.
     */
    private List<Spec> specs() {
        return List.of(
                new Spec("event.BuildingEstablishedEvent", event -> building(event, "established"), false),
                new Spec("event.BuildingRemovedEvent", event -> building(event, "removed"), false),
                new Spec("event.BuildingUpgradedEvent", event -> building(event, "upgraded"), false),
                new Spec("event.VillagerVillageChangedEvent", event -> villager(event, "village"), false),
                new Spec("event.VillagerProfessionChangedEvent", event -> villager(event, "profession"), false),
                new Spec("event.VillagerTierChangedEvent", event -> villager(event, "tier"), false),
                new Spec("event.VillagerRootChangedEvent", event -> villager(event, "root"), false),
                new Spec("event.VillagerLifeStageChangedEvent", event -> villager(event, "life_stage"), false),
                new Spec("event.VillagerCollapsedEvent", event -> villager(event, "collapsed"), false),
                new Spec("event.VillagerRecoveredEvent", event -> villager(event, "recovered"), false),
                new Spec("event.VillagerCrisisEvent", event -> villager(event, "crisis"), false),
                new Spec("event.VillagerDiedEvent", event -> villager(event, "died"), false),
                new Spec("event.VillageSpiritChangedEvent", event -> village(event, "spirit"), false),
                new Spec("event.WorldSettingsChangedEvent", this::settings, false),
                new Spec("event.SettlementFactionChangedEvent", event -> political(event, "settlement_faction"), true),
                new Spec("event.FactionStatusChangedEvent", event -> political(event, "faction_status"), true),
                new Spec("event.FactionIdentityChangedEvent", event -> political(event, "faction_identity"), true),
                new Spec("event.BondChangedEvent", event -> political(event, "bond"), true),
                new Spec("event.LegitimacyChangedEvent", event -> political(event, "legitimacy"), true),
                new Spec("event.SeatDesignatedEvent", event -> political(event, "seat"), true),
                new Spec("event.SeatLostEvent", event -> political(event, "seat"), true),
                new Spec("event.SeatMovedEvent", event -> political(event, "seat"), true)
        );
    }

    /**
     * The dimension comes from the event's level when that is a ServerLevel, and otherwise from
     * the village. The invalidation is sent only when a dimension, a non-negative village id and
     * an Integer building id are all present. Game time falls back to -1 when there is no
     * ServerLevel.
     */
    private void building(Object event, String kind) {
        Object level = read(event, "level");
        Object village = read(event, "village");
        Object building = read(event, "buildingId");
        ResourceLocation dimension = level instanceof ServerLevel serverLevel
                ? serverLevel.dimension().location() : dimensionOf(village);
        int villageId = villageIdOf(village);
        if (dimension != null && villageId >= 0 && building instanceof Integer id) {
            TownsteadInvalidation.buildingChanged(dimension, villageId, id, kind,
                    level instanceof ServerLevel sl ? sl.getGameTime() : -1L);
        }
    }

    private void villager(Object event, String kind) {
        // Events whose uuid component is absent or is not a UUID are dropped.
        if (read(event, "uuid") instanceof UUID uuid) TownsteadInvalidation.villagerChanged(uuid, kind);
    }

    private void village(Object event, String kind) {
        Object village = read(event, "village");
        ResourceLocation dimension = dimensionOf(village);
        int villageId = villageIdOf(village);
        if (dimension != null && villageId >= 0) {
            TownsteadInvalidation.villageChanged(dimension, villageId, kind);
        }
    }

    private void settings(Object event) {
        // A value that is not a Set, and any element that is not a String, contributes nothing, so
        // a partly unreadable event still sends a change with possibly empty sets.
        TownsteadInvalidation.settingsChanged(strings(read(event, "systemsOn")), strings(read(event, "systemsOff")));
    }

    private void political(Object event, String kind) {
        // The event payload is ignored; only the kind is forwarded.
        TownsteadInvalidation.politicsChanged(kind);
    }

    @Nullable
    private ResourceLocation dimensionOf(@Nullable Object villageId) {
        TownsteadV1Handles handles = v1;
        return handles != null && handles.read(TownsteadV1Binding.VI_DIMENSION, villageId)
                instanceof ResourceLocation dimension ? dimension : null;
    }

    /**
     * Returns -1 when there are no handles or the read result is not an Integer; callers treat any
     * negative value as absent.
     */
    private int villageIdOf(@Nullable Object villageId) {
        TownsteadV1Handles handles = v1;
        return handles != null && handles.read(TownsteadV1Binding.VI_ID, villageId)
                instanceof Integer id ? id : -1;
    }

    @Nullable
    private Object read(@Nullable Object event, String component) {
        if (event == null) return null;
        try {
            Map<String, Method> methods = accessors.computeIfAbsent(event.getClass(), ignored -> new ConcurrentHashMap<>());
            Method method = methods.get(component);
            if (method == null) {
                method = event.getClass().getMethod(component);
                methods.put(component, method);
            }
            return method.invoke(event);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Set<String> strings(@Nullable Object value) {
        // Duplicates collapse into one entry, and the result is always immutable.
        if (!(value instanceof Set<?> set)) {
            return Set.of();
        }
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (Object element : set) {
            if (element instanceof String s) out.add(s);
        }
        return Set.copyOf(out);
    }
}
