/*
 * Finds the ownership of the property at a position. A block fitted with one of this mod's locks
 * belongs to the player who fitted it. Otherwise, inside a building of an MCA village, a house
 * belongs to a villager (which one is not known to this mod) and any other building to the village;
 * anywhere else nothing is known.
 */
package dev.selradex.mcacrime.property;

import dev.selradex.mcacrime.compat.mca.McaHandles;
import dev.selradex.mcacrime.locks.LockRecord;
import dev.selradex.mcacrime.locks.LockService;
import dev.selradex.mcacrime.locks.LockTargetNormalizer;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Property ownership lookups. */
public final class PropertyRegistry {

    private PropertyRegistry() {
    }

    public static Optional<PropertyPolicy> policyAt(ServerLevel level, BlockPos pos) {
        CrimeWorldData data = LockService.data(level);
        Optional<UUID> fitter = data == null ? Optional.empty() : LockService.at(data,
                LockTargetNormalizer.forBlock(level, level.dimension().location(), pos)).map(LockRecord::owner);
        if (fitter.isPresent()) {
            return Optional.of(new PropertyPolicy(fitter.get(), PropertyOwnerKind.PLAYER));
        }
        OptionalInt villageId = McaHandles.villageAt(level, pos);
        Object village = villageId.isPresent() ? McaHandles.village(level, villageId.getAsInt()) : null;
        if (village == null) {
            return Optional.empty();
        }
        for (McaHandles.BuildingView building : McaHandles.villageBuildings(village)) {
            if (building.contains(pos)) {
                return Optional.of(new PropertyPolicy(null,
                        "house".equals(building.type()) ? PropertyOwnerKind.VILLAGER : PropertyOwnerKind.VILLAGE));
            }
        }
        return Optional.empty();
    }

    /** The actor a player is to property access. */
    public static UUID actorOf(ServerPlayer player) {
        return player.getUUID();
    }
}
