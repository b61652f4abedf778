/*
 * Classifies a player's attack on a living entity into a ThiefCombatDecision that carries the
 * policy's reason. The damage-source entry point resolves the responsible player. If the damage is
 * covered by an execution strike that the same player recorded, it short-circuits to
 * LAWFUL_EXECUTION. Otherwise the player-based overload gathers facts from world data, mugging
 * sessions, observations, warrants, profession and config, and passes them to the world's
 * ThiefCombatPolicy. A null result means no decision applies.
 */
package dev.selradex.mcacrime.justice;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.compat.McaCompat;
import dev.selradex.mcacrime.compat.mca.McaHandles;
import dev.selradex.mcacrime.config.CrimeWorldSettings;
import dev.selradex.mcacrime.crime.type.CrimeIds;
import dev.selradex.mcacrime.detect.CrimeCommunityResolver;
import dev.selradex.mcacrime.detect.CrimeGate;
import dev.selradex.mcacrime.job.CriminalProfessions;
import dev.selradex.mcacrime.job.NpcMuggerEligibility;
import dev.selradex.mcacrime.job.WorldCriminalJobService;
import dev.selradex.mcacrime.memory.CrimeObservation;
import dev.selradex.mcacrime.memory.ReportService;
import dev.selradex.mcacrime.memory.ReportState;
import dev.selradex.mcacrime.mug.npc.MuggingThreats;
import dev.selradex.mcacrime.mug.npc.NpcMugSession;
import dev.selradex.mcacrime.mug.npc.NpcMuggingService;
import dev.selradex.mcacrime.restraint.PhysicalRestraintState;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.util.FakePlayer;

public final class ThiefCombatService {

    private ThiefCombatService() {}

    public static ThiefCombatDecision sample(LivingEntity victim, DamageSource source,
                                             String action) {
        // Returns null unless the responsible actor is a ServerPlayer; covering() needs the exact
        // DamageSource object and the same victim.
        if (!(CrimeGate.responsibleActor(source) instanceof ServerPlayer actor)) return null;
        ExecutionScope.Strike orderedStrike = ExecutionScope.covering(victim, source);
        // The covering strike must have been recorded by this same player; any other strike falls
        // through to normal evaluation.
        if (orderedStrike != null && actor.getUUID().equals(orderedStrike.actor())) {
            return execution(victim, actor, action);
        }
        return sample(victim, actor, action);
    }

    public static ThiefCombatDecision sample(LivingEntity victim, ServerPlayer actor, String action) {
        // Returns null for non-server levels, fake players, self-harm, a player from another
        // server, or a spectator.
        if (!(victim.level() instanceof ServerLevel level) || actor instanceof FakePlayer ||
                actor == victim || actor.getServer() != level.getServer() || actor.isSpectator()) {
            return null;
        }
        // A strike this player has open against the victim on this thread outranks every other
        // check, even when the damage source differs.
        if (ExecutionScope.open(victim, actor.getUUID()) != null) {
            return execution(victim, actor, action);
        }
        MinecraftServer server = level.getServer();
        CrimeWorldData data = CrimeWorldData.get(server);
        ThiefCombatPolicy policy = CrimeWorldSettings.resolve(server).thiefCombatPolicy();
        NpcMuggerEligibility.Facts facts =
                WorldCriminalJobService.facts(victim, WorldCriminalJobService.of(server).get(victim.getUUID()));
        PhysicalRestraintState restraint = data.physicalRestraint(victim.getUUID());
        // The victim counts as restrained if captive or physically restrained; a missing restraint
        // record with no captivity means not restrained.
        boolean restrained = data.isCaptive(victim.getUUID())
                || restraint != null && restraint.restrained();
        // Overworld game time serves as the single clock for observation expiry, the evidence
        // window, warrants and threats.
        long now = server.overworld().getGameTime();
        // Transaction id of a mugging session in which the victim is the thief, if any;
        // observations from that incident skip the grace limit.
        UUID activeCase = NpcMuggingService.sessionForThief(victim.getUUID())
                .map(NpcMugSession::transactionId).orElse(null);
        // Takes the first observation made by the attacking player that identified the victim
        // committing a mugging or attempted mugging in this dimension, is unexpired and not
        // suppressed, and falls within the evidence window.
        CrimeObservation noticed = data.observationsBy(actor.getUUID()).stream()
                .filter(observation -> victim.getUUID().equals(observation.suspectedActorId()))
                .filter(CrimeObservation::identifiesActor)
                .filter(CrimeObservation::sawAct)
                .filter(observation -> observation.dimension().equals(level.dimension().location()))
                .filter(observation -> !observation.expired(now))
                .filter(observation -> observation.reportState() != ReportState.SUPPRESSED)
                .filter(observation -> observation.actionId().equals(CrimeIds.MUGGING)
                        || observation.actionId().equals(CrimeIds.ATTEMPTED_MUGGING))
                .filter(observation -> withinEvidenceWindow(observation.observedAt(), now,
                        McaCrimeConfig.COMMON.thiefDefenseGraceTicks.get(),
                        observation.incidentId().equals(activeCase)))
                .findFirst().orElse(null);
        // Community from the village at the victim's position, which scopes the warrant lookup; it
        // can be null.
        CrimeCommunityKey community = CrimeCommunityResolver.resolve(level.dimension().location(),
                McaHandles.villageAt(level, victim.blockPosition())).orElse(null);
        boolean reported = ReportService.warrantExists(server, victim.getUUID(), community, now);
        boolean currentThief = CriminalProfessions.THIEF_ID.equals(
                McaCompat.getProfessionId(victim).orElse(null));
        boolean activelyThreatening = MuggingThreats.threatens(victim.getUUID(), actor.getUUID(), now,
                McaCrimeConfig.COMMON.thiefDefenseGraceTicks.get());
        // Requires facts that are loaded and describe an adult MCA villager.
        boolean classifiableVillager = facts.loaded() && facts.mcaVillager() && facts.adult();
        boolean outlaw = McaCrimeConfig.COMMON.outlawCombatLegal.get()
                && McaCompat.isOutlaw(victim);
        // The first flag is true only for a classifiable villager with a thief record who still
        // holds the thief profession.
        ThiefCombatPolicy.Reason reason = policy.decide(classifiableVillager && facts.thiefRecord() && currentThief,
                facts.classifiable(), facts.responder(), restrained, noticed != null, reported,
                activelyThreatening, classifiableVillager, outlaw);
        // Carries the matched observation's incident id, or null when no observation matched.
        return new ThiefCombatDecision(actor.getUUID(), victim.getUUID(), level.dimension().location(),
                action, policy.ruleValue(), reason, noticed == null ? null : noticed.incidentId());
    }

    private static ThiefCombatDecision execution(LivingEntity victim, ServerPlayer actor, String action) {
        // Skips all fact gathering and always reports LAWFUL_EXECUTION with no incident id.
        ThiefCombatPolicy policy = CrimeWorldSettings.resolve(actor.getServer()).thiefCombatPolicy();
        return new ThiefCombatDecision(actor.getUUID(), victim.getUUID(),
                victim.level().dimension().location(), action, policy.ruleValue(),
                ThiefCombatPolicy.Reason.LAWFUL_EXECUTION, null);
    }

    // An observation counts while its case is still active, otherwise only within the grace period.
    static boolean withinEvidenceWindow(long observedAt, long now, long grace, boolean activeCase) {
        // An observation stamped later than now never counts, and a negative grace acts as zero.
        // Example: with observedAt=100 and grace=60 it passes through now=160 and fails at 161
        // unless activeCase.
        return now >= observedAt && (activeCase || now - observedAt <= Math.max(0L, grace));
    }
}
