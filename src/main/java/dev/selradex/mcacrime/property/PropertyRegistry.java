/*
 * Finds the ownership of the property at a position. Inside a building of an MCA village, a house
 * belongs to a villager (which one is not known to this mod) and any other building to the village;
 * anywhere else nothing is known.
 */
package dev.selradex.mcacrime.property;

import dev.selradex.mcacrime.compat.mca.McaHandles;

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
