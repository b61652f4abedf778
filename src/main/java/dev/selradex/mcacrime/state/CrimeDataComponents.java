/*
 * The item data components the mod adds: what a key ring holds (the bindings of the keys threaded on
 * it) and the labels given to those keys. Both are saved with the stack, and sent to clients in their
 * saved form.
 */
package dev.selradex.mcacrime.state;

import com.mojang.serialization.Codec;

import dev.selradex.mcacrime.locks.KeyBinding;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the mod's item data components.
 */
public final class CrimeDataComponents {

    private static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents("mcacrime");

    /** The keys on a ring, in the order they were added. */
    public static final Supplier<DataComponentType<List<KeyBinding>>> KEY_RING_CONTENTS =
            COMPONENTS.registerComponentType("key_ring_contents", builder -> builder.persistent(KeyBinding.CODEC.listOf()));
    /** A label per lock id for the keys on a ring. */
    public static final Supplier<DataComponentType<Map<UUID, Component>>> KEY_RING_LABELS =
            COMPONENTS.registerComponentType("key_ring_labels",
                    builder -> builder.persistent(Codec.unboundedMap(UUIDUtil.STRING_CODEC, ComponentSerialization.CODEC)));

    private CrimeDataComponents() {
    }

    public static void register(IEventBus modBus) {
        COMPONENTS.register(modBus);
    }
}
