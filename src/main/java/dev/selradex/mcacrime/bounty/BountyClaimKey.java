/*
 * Identifies one claim on a bounty, so a bounty resolves at most once per claim.
 */
package dev.selradex.mcacrime.bounty;

import java.util.UUID;

/** The key of a bounty claim. */
public record BountyClaimKey(UUID bountyId, UUID claimant) {
}
