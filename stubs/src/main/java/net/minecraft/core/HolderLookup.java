/* Plain stand-in for the host (Minecraft), written from the mod's callers: registry lookup; Provider hands out lookups of the built-in registries. */
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface Provider {
        @SuppressWarnings("unchecked")
        default <T> HolderLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            return (HolderLookup<T>) BuiltInRegistries.byKey(key).asLookup();
        }
    }
}
