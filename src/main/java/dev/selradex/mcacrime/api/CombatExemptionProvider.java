package dev.selradex.mcacrime.api;

import dev.selradex.mcacrime.api.model.CombatActView;
import dev.selradex.mcacrime.api.model.CombatExemptionDecision;

import java.util.Optional;

/**
 * Optionally supplies an exemption decision for a combat act; an empty result
 * means the provider has no opinion.
 */
@FunctionalInterface
public interface CombatExemptionProvider {
    /**
     * A present decision is this provider's answer for the act; abstain with an empty Optional.
     */
    Optional<CombatExemptionDecision> decide(CombatActView act);
}
