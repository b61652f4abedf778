/*
 * Turns hurt and death events into crimes. CrimeGate names the offending player (or nobody: no
 * protected victim, a machine, self-harm, lawful force, an exempted act); ThiefCombatService then
 * clears lawful fights (an ordered execution, self-defence against a threatening thief, a thief the
 * world's rule allows fighting, an outlaw); anything left is committed through IncidentService as
 * the harm or kill CrimeClassifier names. A blow that kills is judged once, as the kill. A first
 * light blow on a villager that MinorHarmPolicy forgives (with the minor_harm config) is no crime;
 * the policy's window is expired on the server tick.
 */
package dev.selradex.mcacrime.detect;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.incident.IncidentContext;
import dev.selradex.mcacrime.incident.IncidentService;
import dev.selradex.mcacrime.justice.ThiefCombatDecision;
import dev.selradex.mcacrime.justice.ThiefCombatService;
import dev.selradex.mcacrime.mug.npc.MuggingThreats;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** Crime detection on damage and death. */
public final class CrimeDetection {

    private static MinorHarmPolicy minorHarm = new MinorHarmPolicy();

    private CrimeDetection() {
    }

    public static void onDamage(LivingDamageEvent.Post event) {
        if (event.getEntity().getHealth() > 0.0F) {
            judge(event.getEntity(), event.getSource(), false, event.getNewDamage());
        }
    }

    public static void onDeath(LivingDeathEvent event) {
        judge(event.getEntity(), event.getSource(), true, 0.0F);
    }

    /** Server tick: forgets the blows whose window has passed. */
    public static void expire(long now) {
        minorHarm.expire(now, McaCrimeConfig.COMMON.minorHarmWindowTicks.get());
    }

    /** Forgets every blow, when the server stops. */
    public static void clear() {
        minorHarm = new MinorHarmPolicy();
    }

    static void judge(LivingEntity victim, DamageSource source, boolean lethal, float amount) {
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
        if (!lethal && minorHarm(victim, source, offender, level, amount).forgiven()) {
            return;
        }
        ResourceLocation crime = lethal ? CrimeClassifier.classifyKill(victim) : CrimeClassifier.classifyHarm(victim);
        IncidentService.commitPlayer(UUID.randomUUID(), offender, crime, victim, level, null, action, Map.of(),
                null, null, null, IncidentContext.at(level.dimension().location(), victim.blockPosition()));
    }

    /** Asks MinorHarmPolicy whether this light blow is forgiven, and records it. */
    private static MinorHarmPolicy.Verdict minorHarm(LivingEntity victim, DamageSource source, ServerPlayer offender,
            ServerLevel level, float amount) {
        McaCrimeConfig.Common c = McaCrimeConfig.COMMON;
        long now = level.getGameTime();
        Entity direct = source.getDirectEntity();
        boolean remembers = CrimeWorldData.get(level.getServer()).observationsBy(victim.getUUID()).stream()
                .anyMatch(o -> offender.getUUID().equals(o.suspectedActorId()) && !o.expired(now));
        return minorHarm.assess(new MinorHarmPolicy.Settings(c.minorHarmEnabled.get(), c.minorHarmMaxDamage.get(),
                c.minorHarmWindowTicks.get(), c.minorHarmMaxVictimsPerWindow.get()),
                new MinorHarmPolicy.Facts(offender.getUUID(), victim.getUUID(), now, amount, false,
                        new MinorHarmPolicy.Eligibility(!(victim instanceof ServerPlayer) && EntitySelectors.isProtected(victim),
                                direct == offender || direct != null && !(direct instanceof LivingEntity),
                                MuggingThreats.threatens(offender.getUUID(), victim.getUUID(), now,
                                        c.thiefDefenseGraceTicks.get()), remembers)));
    }
}
