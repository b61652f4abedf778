/* Plain stand-in for the host (Minecraft), written from the mod's callers: access to the registries (the built-in ones here). */
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new Frozen() {};

    interface Frozen extends RegistryAccess {
    }
}
