/*
 * One live Townstead villager as read: identity, life stage and age, personality, profession,
 * fertility, schedule, needs, whether it is a player, and the community of its home village.
 */
package dev.selradex.mcacrime.compat;

import dev.selradex.mcacrime.api.model.CrimeCommunityKey;

import java.util.Optional;
import java.util.UUID;

/** One live Townstead villager. */
public record TownsteadVillagerView(
        UUID uuid,
        String name,
        String entityType,
        String rootId,
        String lifeStage,
        long biologicalAgeDays,
        int apparentAgeYears,
        boolean immortal,
        boolean ageless,
        boolean senior,
        String personalityId,
        String professionId,
        int professionTier,
        int professionXp,
        float fertility,
        TownsteadScheduleView schedule,
        TownsteadNeedsView needs,
        String professionPathId,
        boolean player,
        Optional<CrimeCommunityKey> home
) {
}
