/* Plain stand-in for the host (Forge, older API), written from the mod's callers: a registered entry, bound when the loader fills its register. */
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) { this.id = id; }

    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }

    void bind(T value) { this.value = value; }

    boolean isBound() { return value != null; }
}
