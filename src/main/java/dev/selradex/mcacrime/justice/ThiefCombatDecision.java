/*
 * The verdict on one player attack against a possible thief: who struck whom, where, in which act,
 * under which rule, why, and the incident the attacker witnessed, if any.
 */
package dev.selradex.mcacrime.justice;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** The thief-combat verdict on one attack. */
public record ThiefCombatDecision(UUID actor, UUID victim, ResourceLocation dimension, String action,
        String rule, ThiefCombatPolicy.Reason reason, @Nullable UUID incidentId) {

    public boolean lawful() {
        return reason.lawful();
    }
}
