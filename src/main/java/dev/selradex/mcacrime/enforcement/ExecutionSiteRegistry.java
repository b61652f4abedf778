/*
 * Remembers the placed execution sites (the pillory position under a guillotine) in the world
 * data, so they outlive a restart; placing the device remembers its site and removing it forgets.
 */
package dev.selradex.mcacrime.enforcement;

import dev.selradex.mcacrime.state.world.CrimeWorldData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** The registry of execution sites. */
public final class ExecutionSiteRegistry {

    private ExecutionSiteRegistry() {}

    private static EnforcementStore store(ServerLevel level) {
        return CrimeWorldData.get(level.getServer()).store(EnforcementStore.class);
    }

    public static void remember(ServerLevel level, BlockPos devicePos) {
        store(level).addSite(new EnforcementStore.Site(level.dimension().location(), devicePos.immutable()));
    }

    public static void forget(ServerLevel level, BlockPos devicePos) {
        store(level).removeSite(new EnforcementStore.Site(level.dimension().location(), devicePos.immutable()));
    }
}
