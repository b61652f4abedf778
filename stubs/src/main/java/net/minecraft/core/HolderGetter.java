/* Plain stand-in for the host (Minecraft), written from the mod's callers: looks up registered values by key. */
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderGetter<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);
}
