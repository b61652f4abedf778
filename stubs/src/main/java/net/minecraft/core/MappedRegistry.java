/* Plain stand-in for the host (Minecraft), written from the mod's callers: the one registry implementation (ids in registration order; re-registering an id replaces it). */
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /**
     * A repeated id replaces the earlier entry here, and there is no frozen state. Minecraft's
     * registry throws on a duplicate key or value and rejects registration once it is frozen.
     */
    public synchronized void put(ResourceLocation id, T value) {
        Holder.Reference<T> old = byId.put(id, new Holder.Reference<>(ResourceKey.create(key, id), value));
        if (old != null) byValue.remove(old.value());
        byValue.put(value, id);
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public T get(ResourceLocation id) { Holder.Reference<T> h = byId.get(id); return h == null ? null : h.value(); }
    @Override public ResourceLocation getKey(T value) { return byValue.get(value); }
    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return Optional.ofNullable(byId.get(k.location())); }
    @Override public HolderLookup<T> asLookup() { return this::getHolder; }
    @Override public Iterator<T> iterator() { return byId.values().stream().map(Holder.Reference::value).iterator(); }
    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
