/* Plain stand-in for the host (Minecraft), written from the mod's callers: a registry type of the built-in block/item/entity registries. */
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
