/*
 * The mod's custom statistics (shown on the statistics screen): successful lockpicks.
 */
package dev.selradex.mcacrime.stat;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers and awards the mod's custom stats.
 */
public final class CrimeStats {

    private static final DeferredRegister<ResourceLocation> STATS =
            DeferredRegister.create(Registries.CUSTOM_STAT, "mcacrime");

    public static final Supplier<ResourceLocation> SUCCESSFUL_LOCKPICKS = stat("successful_lockpicks");

    private CrimeStats() {
    }

    public static void register(IEventBus modBus) {
        STATS.register(modBus);
    }

    /** Adds one to the stat for the player. */
    public static void award(ServerPlayer player, Supplier<ResourceLocation> stat) {
        player.awardStat(stat.get());
    }

    private static Supplier<ResourceLocation> stat(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("mcacrime", name);
        return STATS.register(name, () -> id);
    }
}
