/*
 * A Townstead village's community spirit as read: points per spirit, the total, how many buildings
 * contribute, the tier and its classification, and the leading two spirits if any.
 */
package dev.selradex.mcacrime.compat;

import java.util.Map;

import javax.annotation.Nullable;

/** One village's community spirit. */
public record TownsteadSpiritView(
        int villageId,
        Map<String, Integer> perSpirit,
        int total,
        int contributingBuildings,
        int tierIndex,
        String classification,
        @Nullable String primarySpiritId,
        @Nullable String secondarySpiritId
) {
}
