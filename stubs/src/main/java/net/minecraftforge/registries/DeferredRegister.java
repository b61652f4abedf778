/* Plain stand-in for the host (Forge, older API), written from the mod's callers: entries registered when the loader fills the register (only after register(IEventBus)). */
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    /** Host-internal: registers handed a bus, filled by the stand-in loader in registry order. */
    public static final Set<DeferredRegister<?>> REGISTERED = new LinkedHashSet<>();

    private final ResourceKey<Registry<T>> key;
    private final String namespace;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<Registry<T>> key, String namespace) { this.key = key; this.namespace = namespace; }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String namespace) { return new DeferredRegister<>(registry.getRegistryKey(), namespace); }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> object = new RegistryObject<>(ResourceLocation.fromNamespaceAndPath(namespace, name));
        entries.put(object, supplier);
        return object;
    }

    public void register(IEventBus bus) { REGISTERED.add(this); }

    /** Host-internal. */
    public ResourceKey<Registry<T>> key() { return key; }

    /** Host-internal: creates and registers every entry not yet bound. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void fill() {
        Registry registry = BuiltInRegistries.byKey(key);
        entries.forEach((object, supplier) -> {
            if (((RegistryObject) object).isBound()) return;
            T value = supplier.get();
            if (registry != null) Registry.register(registry, ((RegistryObject) object).id, value);
            ((RegistryObject) object).bind(value);
        });
    }
}
