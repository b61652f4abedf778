/*
 * Runs NPC muggings. Villager thieves (a villager with the thief job, or wearing the thief
 * profession) near a player are picked up every scan interval; each is then stepped every
 * STEP_TICKS through the thief ladder (ThiefStateMachine) from a fresh snapshot of the world: the
 * nearest player carrying money as victim, the guards around it, whether the victim is armed, the state
 * timers. Entering THREATENING opens a session and a mugging threat; leaving it for FLEEING is an
 * attempted mugging; leaving MUGGING robs the victim of up to thiefMaxCurrencySteal of the active
 * currency, files it as stolen goods held by the thief, records the mugging on the thief's criminal
 * job record and commits the mugging, with the statements of its victim and witnesses. Everything runs
 * only while the world allows thieves and NPC mugging.
 */
package dev.selradex.mcacrime.mug.npc;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.ai.thief.GuardRisk;
import dev.selradex.mcacrime.ai.thief.ThiefPolicy;
import dev.selradex.mcacrime.ai.thief.ThiefState;
import dev.selradex.mcacrime.ai.thief.ThiefStateMachine;
import dev.selradex.mcacrime.compat.McaCompat;
import dev.selradex.mcacrime.config.CrimeWorldSettings;
import dev.selradex.mcacrime.crime.type.CrimeIds;
import dev.selradex.mcacrime.detect.EntitySelectors;
import dev.selradex.mcacrime.economy.Currencies;
import dev.selradex.mcacrime.economy.TransactionReason;
import dev.selradex.mcacrime.incident.IncidentService;
import dev.selradex.mcacrime.item.weapon.WeaponPolicySnapshot;
import dev.selradex.mcacrime.job.CriminalJob;
import dev.selradex.mcacrime.job.CriminalProfessions;
import dev.selradex.mcacrime.job.WorldCriminalJobService;
import dev.selradex.mcacrime.ledger.CrimeFlag;
import dev.selradex.mcacrime.npccrime.NpcCrimeDirector;
import dev.selradex.mcacrime.restraint.PhysicalRestraintState;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** NPC thief muggings. */
public final class NpcMuggingService {

    /** How close a thief stands to threaten and rob, in blocks. */
    static final double REACH = 2.5;
    /** Thieves already at work are stepped this often, in ticks. */
    static final int STEP_TICKS = 10;

    /** One thief's place on the ladder: its state, its victim, and since when. */
    private record Run(ThiefState state, @Nullable UUID victim, long since) {
    }

    private static final Map<UUID, Run> RUNS = new ConcurrentHashMap<>();
    private static final Map<UUID, NpcMugSession> SESSIONS = new ConcurrentHashMap<>();
    private static int counter;

    private NpcMuggingService() {
    }

    public static Optional<NpcMugSession> sessionForThief(UUID thief) {
        return Optional.ofNullable(SESSIONS.get(thief));
    }

    public static void tick(MinecraftServer server) {
        if (++counter % STEP_TICKS != 0 || !ServerMutationGate.allows(server)) {
            return;
        }
        long now = server.overworld().getGameTime();
        CrimeWorldSettings settings = CrimeWorldSettings.resolve(server);
        if (!settings.thieves() || !settings.npcMugging()) {
            SESSIONS.values().forEach(session -> MuggingThreats.closed(session.transactionId(), session.thief(),
                    session.victim(), now));
            clear();
            return;
        }
        ThiefPolicy policy = ThiefPolicy.resolve(server);
        if (counter >= policy.scanIntervalTicks()) {
            counter = 0;
            scout(server, policy);
        }
        RUNS.forEach((thief, run) -> step(server, policy, thief, run, now));
    }

    /** Forgets every run and session. */
    public static void clear() {
        RUNS.clear();
        SESSIONS.clear();
    }

    /** Picks up the thieves within search range of a player. */
    static void scout(MinecraftServer server, ThiefPolicy policy) {
        WorldCriminalJobService jobs = WorldCriminalJobService.of(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            for (LivingEntity thief : player.serverLevel().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(policy.targetSearchRadius()), entity -> isThief(jobs, entity))) {
                RUNS.putIfAbsent(thief.getUUID(), new Run(ThiefState.IDLE, null, 0L));
            }
        }
    }

    static boolean isThief(WorldCriminalJobService jobs, LivingEntity entity) {
        return entity instanceof Mob && McaCompat.isMcaVillager(entity) && McaCompat.isAdult(entity)
                && !EntitySelectors.isResponder(entity)
                && (jobs.get(entity.getUUID()) == CriminalJob.THIEF
                || CriminalProfessions.THIEF_ID.equals(McaCompat.getProfessionId(entity).orElse(null)));
    }

    static void step(MinecraftServer server, ThiefPolicy policy, UUID thiefId, Run run, long now) {
        Mob thief = null;
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(thiefId) instanceof Mob found) thief = found;
        }
        if (thief == null || !(thief.level() instanceof ServerLevel level)) {
            end(thiefId, now);
            RUNS.remove(thiefId);
            return;
        }
        ServerPlayer victim = run.victim() == null ? null : server.getPlayerList().getPlayer(run.victim());
        if (victim == null && run.state() == ThiefState.SCOUTING) {
            victim = chooseVictim(level, thief, policy);
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        PhysicalRestraintState restraint = data.physicalRestraint(thiefId);
        GuardRisk risk = guardRisk(level, thief, policy);
        double distance = victim == null ? Double.MAX_VALUE : Math.sqrt(thief.distanceToSqr(victim));
        boolean invalid = victim != null && (!victim.isAlive() || victim.level() != level || victim.isCreative()
                || victim.isSpectator());
        ThiefState next = ThiefStateMachine.next(run.state(), new ThiefStateMachine.ThiefSignals(
                victim != null, distance <= REACH,
                risk.nearestDistance() <= policy.guardHardAbortRadius() || risk.exceeds(policy.guardRiskAbortThreshold()),
                victim != null && WeaponPolicySnapshot.configured().classify(victim.getMainHandItem()).isWeapon(),
                invalid, now - run.since() >= policy.mugDurationTicks(),
                data.isCaptive(thiefId) || restraint != null && restraint.restrained(), !thief.isAlive(),
                now - run.since() >= policy.mugCooldownTicks(), distance >= policy.targetSearchRadius()));
        if (next == ThiefState.THREATENING && run.state() != ThiefState.THREATENING && victim != null) {
            threaten(thief, victim, now);
        } else if (next == ThiefState.FLEEING && run.state() != ThiefState.FLEEING) {
            if (run.state() == ThiefState.MUGGING || run.state() == ThiefState.THREATENING) {
                rob(server, level, thief, victim, run.state() == ThiefState.MUGGING && !invalid, now);
            }
            end(thiefId, now);
        } else if (next == ThiefState.ARRESTED || next == ThiefState.DEAD) {
            end(thiefId, now);
            RUNS.remove(thiefId);
            return;
        }
        if (victim != null && (next == ThiefState.APPROACHING || next == ThiefState.THREATENING)) {
            NpcCrimeDirector.walk(thief, victim.blockPosition());
        } else if (victim != null && next == ThiefState.FLEEING) {
            Vec3 away = thief.position().subtract(victim.position());
            away = new Vec3(away.x, 0.0, away.z).normalize();
            NpcCrimeDirector.walk(thief, BlockPos.containing(thief.position().add(away.scale(policy.targetSearchRadius()))));
        }
        UUID keep = next == ThiefState.SCOUTING || next == ThiefState.COOLDOWN || next == ThiefState.IDLE
                ? null : victim == null ? null : victim.getUUID();
        RUNS.put(thiefId, next == run.state() && Objects.equals(keep, run.victim()) ? run : new Run(next, keep, now));
    }

    /** The nearest player in search range who carries money and can be robbed. */
    @Nullable
    static ServerPlayer chooseVictim(ServerLevel level, Mob thief, ThiefPolicy policy) {
        List<ServerPlayer> candidates = level.getEntitiesOfClass(ServerPlayer.class,
                thief.getBoundingBox().inflate(policy.targetSearchRadius()),
                player -> player.isAlive() && !player.isCreative() && !player.isSpectator()
                        && Currencies.active().balance(player) > 0);
        return candidates.stream().min(Comparator.comparingDouble(thief::distanceToSqr)).orElse(null);
    }

    /** Guards within the avoid radius: how many, the nearest, whether one sees the thief, and a 0..1 risk. */
    static GuardRisk guardRisk(ServerLevel level, Mob thief, ThiefPolicy policy) {
        if (policy.guardAvoidRadius() <= 0.0) {
            return GuardRisk.none();
        }
        List<LivingEntity> guards = level.getEntitiesOfClass(LivingEntity.class,
                thief.getBoundingBox().inflate(policy.guardAvoidRadius()), EntitySelectors::isResponder);
        double nearest = Double.MAX_VALUE;
        double risk = 0.0;
        boolean sight = false;
        for (LivingEntity guard : guards) {
            double distance = Math.sqrt(guard.distanceToSqr(thief));
            nearest = Math.min(nearest, distance);
            risk += Math.max(0.0, 1.0 - distance / policy.guardAvoidRadius());
            sight |= guard.hasLineOfSight(thief);
        }
        return new GuardRisk(guards.size(), sight, nearest, Math.min(1.0, risk));
    }

    static void threaten(Mob thief, ServerPlayer victim, long now) {
        NpcMugSession session = new NpcMugSession(UUID.randomUUID(), thief.getUUID(), victim.getUUID(), now);
        SESSIONS.put(thief.getUUID(), session);
        MuggingThreats.opened(session.transactionId(), thief.getUUID(), victim.getUUID(), now);
        victim.sendSystemMessage(Component.translatable("mcacrime.mug.threat", thief.getDisplayName()));
    }

    /** Takes the money when the mugging ran its course, files it and commits the (attempted) mugging. */
    static void rob(MinecraftServer server, ServerLevel level, Mob thief, @Nullable ServerPlayer victim, boolean take,
            long now) {
        NpcMugSession session = SESSIONS.get(thief.getUUID());
        if (session == null || victim == null) {
            return;
        }
        long taken = take ? Currencies.active().debit(victim, Math.min(Currencies.active().balance(victim),
                McaCrimeConfig.COMMON.thiefMaxCurrencySteal.get()), TransactionReason.MUG) : 0L;
        if (taken > 0L) {
            StolenGoodsLedger.record(CrimeWorldData.get(server), server.registryAccess(), session.transactionId(),
                    thief.getUUID(), victim.getUUID(), new TheftExecutor.TheftResult(ItemStack.EMPTY, taken), now);
            WorldCriminalJobService jobs = WorldCriminalJobService.of(server);
            if (jobs.record(thief.getUUID()).isEmpty()) jobs.set(thief.getUUID(), CriminalJob.THIEF);
            jobs.touchMug(thief.getUUID(), now);
            victim.sendSystemMessage(Component.translatable("mcacrime.mug.robbed", thief.getDisplayName(),
                    Currencies.active().format(taken)));
        }
        IncidentService.commitNpc(session.transactionId(), thief, taken > 0L ? CrimeIds.MUGGING : CrimeIds.ATTEMPTED_MUGGING,
                victim, level, "npc_mugging", Set.of(CrimeFlag.NPC_OFFENDER));
    }

    /** Closes the thief's session and its threat. */
    static void end(UUID thief, long now) {
        NpcMugSession session = SESSIONS.remove(thief);
        if (session != null) {
            MuggingThreats.closed(session.transactionId(), session.thief(), session.victim(), now);
        }
    }
}
