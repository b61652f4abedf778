/*
 * What an integration reports about the jurisdiction over a crime's community: the community and
 * the name of the authority that holds it.
 */
package dev.selradex.mcacrime.api.jurisdiction;

import dev.selradex.mcacrime.api.model.CrimeCommunityKey;

/**
 * A jurisdiction as an integration sees it.
 */
public record JurisdictionSnapshot(CrimeCommunityKey community, String authority) {
}
