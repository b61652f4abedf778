/*
 * Turns hurt and death events into crimes. CrimeGate names the offending player (or nobody: no
 * protected victim, a machine, self-harm, lawful force, an exempted act); ThiefCombatService then
 * clears lawful fights (an ordered execution, self-defence against a threatening thief, a thief the
 * world's rule allows fighting, an outlaw); anything left is committed through IncidentService as
 * the harm or kill CrimeClassifier names. A blow that kills is judged once, as the kill.
 */
package dev.selradex.mcacrime.detect;

import dev.selradex.mcacrime.incident.IncidentContext;
import dev.selradex.mcacrime.incident.IncidentService;
import dev.selradex.mcacrime.justice.ThiefCombatDecision;
import dev.selradex.mcacrime.justice.ThiefCombatService;

import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** Crime detection on damage and death. */
public final class CrimeDetection {

    private CrimeDetection() {
    }

    public static void onDamage(LivingDamageEvent.Post event) {
        if (event.getEntity().getHealth() > 0.0F) {
            judge(event.getEntity(), event.getSource(), false);
        }
    }

    public static void onDeath(LivingDeathEvent event) {
        judge(event.getEntity(), event.getSource(), true);
    }

    static void judge(LivingEntity victim, DamageSource source, boolean lethal) {
        if (!(victim.level() instanceof ServerLevel level)) {
            return;
        }
        ServerPlayer offender = CrimeGate.resolveOffender(victim, source, level, lethal).orElse(null);
        if (offender == null) {
            return;
        }
        String action = lethal ? "kill" : "harm";
        ThiefCombatDecision decision = ThiefCombatService.sample(victim, source, action);
        if (decision != null && decision.lawful()) {
            return;
        }
        ResourceLocation crime = lethal ? CrimeClassifier.classifyKill(victim) : CrimeClassifier.classifyHarm(victim);
        IncidentService.commitPlayer(UUID.randomUUID(), offender, crime, victim, level, null, action, Map.of(),
                null, null, null, IncidentContext.at(level.dimension().location(), victim.blockPosition()));
    }
}
