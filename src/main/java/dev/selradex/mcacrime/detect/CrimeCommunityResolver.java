/*
 * Resolves the community (village jurisdiction) of an entity or a position. A villager belongs to
 * its home village; anyone else to the village they stand in. Village lookups go through
 * McaCompat and McaHandles, so without MCA nothing resolves.
 */
package dev.selradex.mcacrime.detect;

import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.compat.McaCompat;
import dev.selradex.mcacrime.compat.mca.McaHandles;

import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** Community lookups. */
public final class CrimeCommunityResolver {

    private CrimeCommunityResolver() {
    }

    /** A villager's home community, or the community a non-villager is standing in. */
    public static Optional<CrimeCommunityKey> resolve(LivingEntity entity, ServerLevel level) {
        OptionalInt village = McaCompat.isMcaVillager(entity)
                ? McaCompat.getHomeVillageId(entity)
                : McaHandles.villageAt(level, entity.blockPosition());
        return resolve(level.dimension().location(), village);
    }

    public static Optional<CrimeCommunityKey> resolve(ResourceLocation dimension, OptionalInt village) {
        return village.isPresent() ? CrimeCommunityKey.of(dimension, village.getAsInt()) : Optional.empty();
    }
}
