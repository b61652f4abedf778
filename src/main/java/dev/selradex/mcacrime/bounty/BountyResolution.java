package dev.selradex.mcacrime.bounty;

import java.util.UUID;

/**
 * Descriptor of a committed bounty resolution: the claim key, the target, the claimant,
 * the principal reward and how the bounty was resolved.
 */
public record BountyResolution(BountyClaimKey claimKey, UUID target, UUID claimant,
    long principalReward, BountyResolutionType resolutionType) {}
