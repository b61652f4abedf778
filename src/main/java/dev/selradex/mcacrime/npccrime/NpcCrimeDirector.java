/*
 * Runs theft, assault and kidnapping by villagers against other villagers, and sometimes against
 * players, as stored episodes driven from the server tick. Every tenth tick advanceAll moves each
 * live episode through RESERVED, APPROACHING, THREAT and ACTION, then into FLEEING or HOLDING,
 * until end settles it. Every directorInterval ticks, schedule picks one village in turn, assigns
 * archetypes and commissions at most one new episode through start. Episode, profile, cooldown and
 * casualty state all live in NpcCrimeStore; the static counters and cursors only pace the passes.
 * Every exit goes through end, which frees the activity claim that start took.
 */
package dev.selradex.mcacrime.npccrime;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.activity.CrimeActivityRegistry;
import dev.selradex.mcacrime.activity.CrimeActivityView;
import dev.selradex.mcacrime.ai.CrimeNavigation;
import dev.selradex.mcacrime.ai.NpcAwareness;
import dev.selradex.mcacrime.captivity.CaptureCommitResult;
import dev.selradex.mcacrime.captivity.CustodyOwnerType;
import dev.selradex.mcacrime.captivity.CustodyRecord;
import dev.selradex.mcacrime.captivity.CustodyReleaseReason;
import dev.selradex.mcacrime.captivity.CustodyService;
import dev.selradex.mcacrime.compat.McaCompat;
import dev.selradex.mcacrime.compat.mca.McaHandles;
import dev.selradex.mcacrime.config.CrimeWorldSettings;
import dev.selradex.mcacrime.crime.type.CrimeIds;
import dev.selradex.mcacrime.detect.EntitySelectors;
import dev.selradex.mcacrime.detention.DetentionService;
import dev.selradex.mcacrime.enforcement.ActiveIncidentRegistry;
import dev.selradex.mcacrime.incident.IncidentService;
import dev.selradex.mcacrime.jail.JailService;
import dev.selradex.mcacrime.jail.SafeCustodyDestination;
import dev.selradex.mcacrime.job.CriminalProfessions;
import dev.selradex.mcacrime.ledger.CrimeFlag;
import dev.selradex.mcacrime.memory.ReportService;
import dev.selradex.mcacrime.mug.npc.MuggingThreats;
import dev.selradex.mcacrime.mug.npc.StolenGoodsLedger;
import dev.selradex.mcacrime.mug.npc.TheftExecutor;
import dev.selradex.mcacrime.restraint.AppliedRestraint;
import dev.selradex.mcacrime.restraint.PhysicalRestraintState;
import dev.selradex.mcacrime.restraint.RestraintDefinitions;
import dev.selradex.mcacrime.restraint.RestraintService;
import dev.selradex.mcacrime.restraint.RestraintSlot;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;
import dev.selradex.mcacrime.tether.TetherService;
import dev.selradex.mcacrime.util.CrimeDebug;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The serious-NPC-crime director.
 *
 * <p>Theft by one villager from another, violence and abduction run as typed episodes,
 * commissioned by the director, advanced periodically through their stages, and
 * throttled per village, per actor, and per victim.
 *
 * <p>Episode state lives in {@link NpcCrimeStore}; on the first tick of a session every
 * live episode left from before is ended as recovered.
 */
public final class NpcCrimeDirector {
    /**
     * Owner tag given to CrimeActivityRegistry.claim and to releaseOwned; the release matches on
     * it, so both must pass the same string or the claim stays held.
     */
    private static final String OWNER = "npccrime/NpcCrimeDirector";
    /** How far a victim may be from the actor. */
    static final double VICTIM_RADIUS = 24.0D;
    /** How close the victim must be before the threat begins. */
    static final double THREAT_RANGE = 6.0D;
    /** A telegraphed threat is not instantaneous violence. */
    static final long THREAT_TICKS = 40L;
    /** An approach that makes no progress is abandoned rather than walked forever. */
    static final long APPROACH_TICKS = 600L;
    /** An action that is not completing is abandoned. */
    static final long ACTION_TICKS = 400L;
    /** Once a crime is done the actor creates distance before anything else. */
    static final long FLEE_TICKS = 200L;
    /** A victim is struck no more than this many times before the actor flees. */
    static final int MAX_HITS = 4;
    /** Damage per blow. */
    static final float BLOW_DAMAGE = 3.0F;

    /**
     * Ticks counted since the last scheduling pass; it advances only while the feature is on and
     * is compared against directorInterval in tick.
     */
    private static int counter;
    /**
     * Counts to 10, so episodes are stepped once every ten calls to tick. The stage limits below
     * are therefore checked at 10-tick steps: THREAT_TICKS of 40 holds a threat for four steps.
     */
    private static int advanceCounter;
    /**
     * Advanced once for every level examined and never reset, so each pass starts just after the
     * level the previous pass stopped at; floorMod keeps the index in range even after the int
     * wraps negative.
     */
    private static int levelCursor;
    /**
     * Shared by all levels and never reset; it is taken modulo the chosen level's village count,
     * so the rotation within a level is only approximate when several levels hold villages.
     */
    private static int villageCursor;
    /** Game time of the first tick this session; until it is set, the next tick runs restart recovery. */
    private static long sessionStart = Long.MIN_VALUE;

    /**
     * Only static members; no instances.
     */
    private NpcCrimeDirector() {
    }

    /**
     * Looks the store up in world data on every call, so nothing here holds a store across ticks
     * or servers.
     */
    static NpcCrimeStore store(MinecraftServer server) {
        return CrimeWorldData.get(server).store(NpcCrimeStore.class);
    }

    public static void tick(@Nullable MinecraftServer server) {
        if (server == null || !ServerMutationGate.allows(server)) {
            return;
        }
        // All episode times, cooldowns and casualty days are measured on the overworld clock,
        // whatever dimension the episode is in.
        long now = server.overworld().getGameTime();
        NpcCrimeStore store = store(server);
        // The first call after startup or after reset() ends any leftover episodes as RECOVERED
        // before anything else, so stale episodes are never advanced.
        if (sessionStart == Long.MIN_VALUE) {
            sessionStart = now;
            recoverAfterRestart(server, store, now);
        }
        boolean on = enabled(server);
        // Live episodes are still settled while the feature is switched off, so no actor
        // is left claimed.
        if (++advanceCounter >= 10) {
            advanceCounter = 0;
            if (!on) {
                settleAll(server, store, now, "disabled");
            } else {
                advanceAll(server, store, now);
            }
        }
        if (!on) {
            return;
        }
        // With the default interval of 200, a village pass runs once every 200 ticks; the cadence
        // of the advance steps above does not depend on this.
        if (++counter < directorInterval()) {
            return;
        }
        // Reset before scheduling runs, so a pass that throws is not retried until a full interval
        // has passed.
        counter = 0;
        store.prune(now);
        try {
            schedule(server, store, now);
        } catch (RuntimeException failure) {
            // A failed pass is logged only at debug level and does not stop the tick or the
            // advance steps.
            McaCrime.LOGGER.debug("MCA: Crime NPC crime director skipped a pass", failure);
        }
    }

    /** Clears session state so the next tick runs restart recovery again. */
    public static void reset() {
        // levelCursor and villageCursor are kept, so the rotation continues from where it was
        // after a reset.
        sessionStart = Long.MIN_VALUE;
        counter = 0;
        advanceCounter = 0;
    }

    /**
     * Both the per-world setting and MCA village geometry must be available. Any RuntimeException
     * while resolving them counts as off.
     */
    static boolean enabled(MinecraftServer server) {
        try {
            return CrimeWorldSettings.resolve(server).seriousNpcCrime() && McaHandles.villageGeometryAvailable();
        } catch (RuntimeException notReady) {
            return false;
        }
    }

    /**
     * Commissions at most one episode for one village per pass, visiting levels and
     * villages in turn.
     */
    static void schedule(MinecraftServer server, NpcCrimeStore store, long now) {
        // The levels iterable is copied into a list so it can be indexed by cursor.
        List<ServerLevel> levels = new ArrayList<>();
        server.getAllLevels().forEach(levels::add);
        if (levels.isEmpty()) {
            return;
        }
        ServerLevel level = null;
        List<Object> villages = List.of();
        // Each level is tried at most once, starting at the cursor, and the first level with a
        // real village wins. For example, with 3 levels and levelCursor at 4, the search starts at
        // index 1 and goes on to 2 and then 0.
        for (int i = 0; i < levels.size() && level == null; i++) {
            ServerLevel candidate = levels.get(Math.floorMod(levelCursor++, levels.size()));
            List<Object> real = new ArrayList<>();
            for (Object village : McaHandles.villagesIn(candidate)) {
                if (McaHandles.isRealVillage(village)) {
                    real.add(village);
                }
            }
            if (!real.isEmpty()) {
                level = candidate;
                villages = real;
            }
        }
        if (level == null) {
            diagnose("-", "no level has a real MCA village");
            return;
        }
        // Only the chosen level's real villages are candidates. Villages in other levels wait for
        // later passes.
        Object village = villages.get(Math.floorMod(villageCursor++, villages.size()));
        int villageId = McaHandles.villageIdOf(village);
        ResourceLocation dimension = level.dimension().location();
        // The same "dimension/villageId" form is built in strike for noteCasualty and is read back
        // through casualties in start; cooldowns and start times are stored under it too, so all
        // of these must agree.
        String key = dimension + "/" + villageId;
        // Counts live episodes in this village only; episodes in the same village id in another
        // dimension are not counted.
        long active = store.live().stream().filter(episode -> episode.villageId() == villageId
                && episode.dimension().equals(dimension)).count();
        if (active >= maxActive()) {
            diagnose(key, "at its limit of " + maxActive() + " live episode(s)");
            return;
        }
        long lastStart = store.lastStart(key);
        // For example, with minBetween 6000, lastStart 1000 and now 5000, the village is blocked
        // and the message reports 2000 more ticks.
        if (!villageCooledDown(now, lastStart, minBetween())) {
            diagnose(key, "cooling down for " + (minBetween() - (now - lastStart)) + " more tick(s)");
            return;
        }
        List<LivingEntity> residents = new ArrayList<>();
        for (Object resident : McaHandles.villageResidents(village, level)) {
            // Residents must be loaded, alive and in the chosen level; residents in another level
            // are skipped.
            if (resident instanceof LivingEntity living && living.isAlive() && living.level() == level) {
                residents.add(living);
            }
        }
        if (residents.isEmpty()) {
            diagnose(key, "no loaded resident");
            return;
        }
        RandomSource random = level.getRandom();
        // Profiles are assigned before actors are chosen, so a resident given an archetype now can
        // offend in this same pass.
        assignProfiles(store, residents, now, random);
        // Attempt every enabled kind, starting from a random one, and commission the first
        // for which both an actor and a reachable victim are found.
        List<NpcCrimeEpisode.Kind> kinds = new ArrayList<>();
        if (theftOn()) {
            kinds.add(NpcCrimeEpisode.Kind.THEFT);
        }
        if (violenceOn()) {
            kinds.add(NpcCrimeEpisode.Kind.ASSAULT);
        }
        if (kidnappingOn()) {
            kinds.add(NpcCrimeEpisode.Kind.KIDNAP);
        }
        if (kinds.isEmpty()) {
            diagnose(key, "every episode kind is switched off");
            return;
        }
        List<String> refusals = new ArrayList<>();
        // The random starting point spreads episodes across kinds instead of always trying theft
        // first. Each kind that fails adds its reason to refusals.
        for (NpcCrimeEpisode.Kind kind : attemptOrder(kinds, random.nextInt(kinds.size()))) {
            LivingEntity actor = chooseActor(server, store, residents, kind, now, random);
            if (actor == null) {
                refusals.add(kind + ": no eligible offender");
                continue;
            }
            LivingEntity victim = chooseVictim(server, store, level, actor, kind, now);
            if (victim == null) {
                refusals.add(kind + ": no reachable eligible victim");
                continue;
            }
            // start can still refuse, through the activity claim or the store write; the pass then
            // ends without trying the remaining kinds.
            start(server, store, level, villageId, key, kind, actor, victim, now);
            return;
        }
        diagnose(key, String.join("; ", refusals));
    }

    /**
     * Whether the village's cooldown since its last episode start has elapsed. An unknown
     * or future start, or a non-positive cooldown, never blocks.
     */
    static boolean villageCooledDown(long now, long lastStart, long minBetween) {
        // Long.MIN_VALUE marks a village with no recorded start. A start later than now, for
        // example after the game time was moved back, does not hold the village cooling forever.
        if (lastStart == Long.MIN_VALUE || lastStart > now || minBetween <= 0L) {
            return true;
        }
        return now - lastStart >= minBetween;
    }

    /**
     * The kinds to attempt, in order: every enabled kind, starting at {@code first}.
     */
    static List<NpcCrimeEpisode.Kind> attemptOrder(List<NpcCrimeEpisode.Kind> enabled, int first) {
        List<NpcCrimeEpisode.Kind> order = new ArrayList<>(enabled.size());
        if (enabled.isEmpty()) {
            return order;
        }
        // floorMod accepts any int. For example, with [THEFT, ASSAULT, KIDNAP] and first 4, the
        // start is 1 and the order is ASSAULT, KIDNAP, THEFT.
        int start = Math.floorMod(first, enabled.size());
        for (int i = 0; i < enabled.size(); i++) {
            order.add(enabled.get((start + i) % enabled.size()));
        }
        return order;
    }

    private static void start(MinecraftServer server, NpcCrimeStore store, ServerLevel level, int villageId, String key, NpcCrimeEpisode.Kind kind, LivingEntity actor, LivingEntity victim, long now) {
        // Lethality is fixed at start and never rechecked. The day index is now / 24000, so at now
        // 50000 it is day 2; with the default maxCasualties of 1, an assault is non-lethal once
        // that village has lost one villager that day.
        boolean lethal = kind == NpcCrimeEpisode.Kind.ASSAULT && lethalOn() && store.casualties(key, now / 24000L) < maxCasualties();
        // Claim the actor so no other activity takes them while the episode runs.
        long claim = CrimeActivityRegistry.claim(actor.getUUID(), level.dimension().location(), CrimeActivityView.Kind.NPC_CRIME, OWNER, now, 200);
        if (claim == 0L) {
            diagnose(key, kind + ": the offender's activity claim was refused");
            return;
        }
        NpcCrimeEpisode episode = new NpcCrimeEpisode(
                UUID.randomUUID(), kind, actor.getUUID(), victim.getUUID(), victim instanceof ServerPlayer,
                level.dimension().location(), villageId, NpcCrimeEpisode.Stage.RESERVED, now, now,
                null, lethal, 0, "");
        // If the store refuses the write, the claim taken above is given back, so the actor is not
        // left claimed with no episode to release it.
        if (!store.put(episode)) {
            CrimeActivityRegistry.releaseOwned(actor.getUUID(), CrimeActivityView.Kind.NPC_CRIME, OWNER);
            diagnose(key, kind + ": the episode store refused the write");
            return;
        }
        // The village start time and both cooldowns are written only after the episode is stored,
        // so a failed start costs no cooldown.
        store.noteStart(key, now);
        // With the defaults, the actor cannot offend again for 12000 ticks and the victim cannot
        // be targeted for 24000 ticks.
        store.cooldown(actor.getUUID(), now + actorCooldown());
        store.cooldown(victim.getUUID(), now + victimCooldown());
        CrimeDebug.crime("npc crime episode {} ({}) {} -> {}", episode.id(), kind, actor.getUUID(), victim.getUUID());
    }

    /**
     * Says why a pass produced nothing, so "nothing happens" and "it cannot find anyone"
     * can be told apart.
     */
    private static void diagnose(String village, String reason) {
        CrimeDebug.crime("npc crime director: village {} skipped: {}", village, reason);
    }

    /**
     * Archetypes are assigned rarely: at most one new resident per missing archetype per
     * pass, and only on a one-in-four chance.
     */
    static void assignProfiles(NpcCrimeStore store, List<LivingEntity> residents, long now, RandomSource random) {
        // Only archetypes whose kind is switched on get assigned.
        for (NpcCrimeStore.Archetype archetype : List.of(
                NpcCrimeStore.Archetype.OPPORTUNIST, NpcCrimeStore.Archetype.VIOLENT, NpcCrimeStore.Archetype.KIDNAPPER)) {
            if (archetype == NpcCrimeStore.Archetype.OPPORTUNIST && !theftOn()
                    || archetype == NpcCrimeStore.Archetype.VIOLENT && !violenceOn()
                    || archetype == NpcCrimeStore.Archetype.KIDNAPPER && !kidnappingOn()) {
                continue;
            }
            boolean present = false;
            List<LivingEntity> eligible = new ArrayList<>();
            for (LivingEntity resident : residents) {
                NpcCrimeStore.Profile profile = store.profile(resident.getUUID());
                // The loop breaks as soon as the archetype is found; the partial eligible list is
                // then unused, because present blocks the assignment.
                if (profile != null && profile.archetype() == archetype) {
                    present = true;
                    break;
                }
                if (profile == null && eligibleOffender(resident)) {
                    eligible.add(resident);
                }
            }
            // Each missing archetype gets its own one-in-four roll, so with all three missing and
            // enabled, a pass can assign zero to three profiles.
            if (!present && !eligible.isEmpty() && random.nextInt(4) == 0) {
                // The "director" source tag sets these apart from operator assignments made
                // through setProfile.
                store.setProfile(eligible.get(random.nextInt(eligible.size())).getUUID(), archetype, "director", now);
            }
        }
    }

    /** Picks at random among free residents whose archetype, or thief profession, fits the kind. */
    @Nullable
    static LivingEntity chooseActor(MinecraftServer server, NpcCrimeStore store, List<LivingEntity> residents, NpcCrimeEpisode.Kind kind, long now, RandomSource random) {
        // Residents who are cooling down, already in an episode as either party, or busy are
        // skipped before their archetype is looked at.
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity resident : residents) {
            if (!eligibleOffender(resident) || store.cooling(resident.getUUID(), now)
                    || store.involving(resident.getUUID()) != null || busy(server, resident)) {
                continue;
            }
            NpcCrimeStore.Profile profile = store.profile(resident.getUUID());
            NpcCrimeStore.Archetype role = profile == null ? null : profile.archetype();
            // Theft also accepts a resident with the thief profession who has no OPPORTUNIST
            // profile; assault and kidnapping need the matching archetype.
            boolean fits = switch (kind) {
                case THEFT -> role == NpcCrimeStore.Archetype.OPPORTUNIST
                        || CriminalProfessions.THIEF_ID.equals(McaCompat.getProfessionId(resident).orElse(null));
                case ASSAULT -> role == NpcCrimeStore.Archetype.VIOLENT;
                case KIDNAP -> role == NpcCrimeStore.Archetype.KIDNAPPER;
            };
            if (fits) {
                out.add(resident);
            }
        }
        // Returns null when nobody fits, and schedule then records a refusal for this kind.
        return out.isEmpty() ? null : out.get(random.nextInt(out.size()));
    }

    /** Adult, awake, navigable MCA villagers that are neither guards nor responders. */
    static boolean eligibleOffender(LivingEntity entity) {
        // The Mob check matters because advance and chooseVictim cast the actor to Mob to use its
        // navigation.
        return McaCompat.isMcaVillager(entity)
                && McaCompat.isAdult(entity)
                && !McaCompat.isGuard(entity)
                && !EntitySelectors.isResponder(entity)
                && !McaCompat.isVillagerSleeping(entity)
                && NpcAwareness.canNavigate(entity)
                && entity instanceof Mob;
    }

    /**
     * Whether the entity is in custody, restrained, detained, or already claimed by an
     * activity.
     */
    static boolean busy(MinecraftServer server, LivingEntity entity) {
        // Any one of custody, active physical restraint, detention or a live activity claim makes
        // the entity busy; the claim is checked against the entity's own level time.
        CrimeWorldData data = CrimeWorldData.get(server);
        PhysicalRestraintState physical = data.physicalRestraint(entity.getUUID());
        return data.getCustody(entity.getUUID()) != null
                || physical != null && physical.restrained()
                || DetentionService.forSubject(data, entity.getUUID()).isPresent()
                || CrimeActivityRegistry.activeFor(entity.getUUID(), entity.level().getGameTime()).isPresent();
    }

    /** The nearest eligible victim the actor can path to; players only for assault, or kidnapping when enabled. */
    @Nullable
    static LivingEntity chooseVictim(MinecraftServer server, NpcCrimeStore store, ServerLevel level, LivingEntity actor, NpcCrimeEpisode.Kind kind, long now) {
        // Keeps the closest candidate by squared distance. A path is built only for candidates
        // closer than the current best, so each candidate costs at most one path search.
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        // The inflated box is a cube, not a sphere, so a corner candidate can be about 41 blocks
        // away even though VICTIM_RADIUS is 24.
        AABB box = actor.getBoundingBox().inflate(VICTIM_RADIUS);
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, box, LivingEntity::isAlive)) {
            if (candidate == actor || store.cooling(candidate.getUUID(), now)
                    || store.involving(candidate.getUUID()) != null
                    || !eligibleVictim(server, candidate, kind)) {
                continue;
            }
            double distance = candidate.distanceToSqr(actor);
            if (distance >= bestDistance) {
                continue;
            }
            // A victim that cannot be reached is not chosen.
            Path path = ((Mob) actor).getNavigation().createPath(candidate, 1);
            if (path != null && path.canReach()) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    static boolean eligibleVictim(MinecraftServer server, LivingEntity candidate, NpcCrimeEpisode.Kind kind) {
        // A player can be a victim only when not in creative or spectator, not jailed and not
        // busy; theft never targets a player.
        if (candidate instanceof ServerPlayer player) {
            if (player.isCreative() || player.isSpectator() || JailService.isJailed(player) || busy(server, player)) {
                return false;
            }
            return kind == NpcCrimeEpisode.Kind.ASSAULT
                    || kind == NpcCrimeEpisode.Kind.KIDNAP && kidnapPlayersOn();
        }
        // A villager victim must be an adult MCA villager who is not a guard, not a responder and
        // not busy; unlike an offender, a sleeping villager still qualifies.
        if (!McaCompat.isMcaVillager(candidate) || !McaCompat.isAdult(candidate)
                || McaCompat.isGuard(candidate) || EntitySelectors.isResponder(candidate)
                || busy(server, candidate)) {
            return false;
        }
        if (kind == NpcCrimeEpisode.Kind.THEFT) {
            // Theft needs the victim to have an inventory with something in it; a villager with no
            // inventory is not eligible.
            return McaCompat.villagerInventory(candidate).map(NpcCrimeDirector::hasValuable).orElse(false);
        }
        return true;
    }

    /**
     * Any non-empty slot counts; the specific valuable items matter only later, in valuableSlot.
     */
    static boolean hasValuable(Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (!container.getItem(i).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    static void advanceAll(MinecraftServer server, NpcCrimeStore store, long now) {
        // At most 32 episodes are stepped per advance pass; episodes beyond the 32nd in
        // store.live() order wait for a later pass.
        int budget = 32;
        for (NpcCrimeEpisode episode : store.live()) {
            if (budget-- <= 0) {
                return;
            }
            try {
                advance(server, store, episode, now);
            } catch (RuntimeException failure) {
                McaCrime.LOGGER.warn("MCA: Crime ended NPC crime episode {} after an error", episode.id(), failure);
                end(server, store, episode, NpcCrimeEpisode.Stage.INTERRUPTED, now, "error");
            }
        }
    }

    /** Advances one episode. Re-reads the world every step: nothing here is retained. */
    static void advance(MinecraftServer server, NpcCrimeStore store, NpcCrimeEpisode episode, long now) {
        ServerLevel level = JailService.resolveLevel(server, episode.dimension());
        Entity actorEntity = level == null ? null : level.getEntity(episode.actor());
        // A player victim is looked up through the player list, so one in another level is still
        // found; the level check below then ends the episode as victim_gone.
        Entity victimEntity = level == null ? null : server.getPlayerList().getPlayer(episode.victim()) != null
                ? server.getPlayerList().getPlayer(episode.victim()) : level.getEntity(episode.victim());
        // A missing actor ends the episode as RECOVERED rather than INTERRUPTED; in end this makes
        // a held captive's release reason CAPTOR_GONE.
        if (!(actorEntity instanceof Mob actor) || !actor.isAlive()) {
            end(server, store, episode, NpcCrimeEpisode.Stage.RECOVERED, now, "actor_gone");
            return;
        }
        if (!(victimEntity instanceof LivingEntity victim) || victim.level() != level) {
            end(server, store, episode, NpcCrimeEpisode.Stage.INTERRUPTED, now, "victim_gone");
            return;
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        // An actor taken into custody or detained ends the episode.
        CustodyRecord actorHeld = data.getCustody(actor.getUUID());
        // Only the actor's custody or detention is checked here. A restrained but otherwise free
        // actor carries on.
        if (actorHeld != null || DetentionService.forSubject(data, actor.getUUID()).isPresent()) {
            end(server, store, episode, NpcCrimeEpisode.Stage.INTERRUPTED, now, "stopped");
            return;
        }
        // The activity claim is renewed on every step, and its result is not checked.
        CrimeActivityRegistry.claim(actor.getUUID(), level.dimension().location(), CrimeActivityView.Kind.NPC_CRIME, OWNER, now, 200);
        switch (episode.stage()) {
            // RESERVED lasts exactly one step: the first path is issued and stageAt is reset when
            // the stage becomes APPROACHING.
            case RESERVED -> {
                // Path to the victim now; threat range is measured from wherever that
                // leaves us.
                walk(actor, victim.blockPosition());
                store.put(episode.to(NpcCrimeEpisode.Stage.APPROACHING, now));
            }
            case APPROACHING -> {
                // THREAT_RANGE of 6 compares against a squared distance of 36, and line of sight
                // is also required, so a victim behind a wall keeps the actor approaching.
                if (actor.distanceToSqr(victim) <= THREAT_RANGE * THREAT_RANGE && actor.hasLineOfSight(victim)) {
                    threaten(level, episode, actor, victim, now);
                    store.put(episode.to(NpcCrimeEpisode.Stage.THREAT, now));
                } else if (now - episode.stageAt() > APPROACH_TICKS) {
                    // An approach that never closes in is abandoned.
                    end(server, store, episode, NpcCrimeEpisode.Stage.INTERRUPTED, now, "no_approach");
                } else if (now % 20L < 10L) {
                    walk(actor, victim.blockPosition());
                }
            }
            case THREAT -> {
                // A telegraphed threat is not instantaneous. It holds, and the victim and
                // any witness can react to it.
                walk(actor, victim.blockPosition());
                // stageAt marks entry to THREAT, so with THREAT_TICKS 40 the actor keeps following
                // for four steps before it acts.
                if (now - episode.stageAt() >= THREAT_TICKS) {
                    store.put(episode.to(NpcCrimeEpisode.Stage.ACTION, now));
                }
            }
            case ACTION -> act(server, store, level, episode, actor, victim, now);
            case FLEEING -> {
                // Outcomes set when fleeing began, such as "stole" or "killed", are kept, because
                // end is given an empty reason here.
                if (now - episode.stageAt() >= FLEE_TICKS) {
                    end(server, store, episode, NpcCrimeEpisode.Stage.COMPLETED, now, "");
                }
            }
            case HOLDING -> hold(server, store, level, episode, actor, victim, now);
        }
    }

    static void threaten(ServerLevel level, NpcCrimeEpisode episode, Mob actor, LivingEntity victim, long now) {
        // Paired with MuggingThreats.closed in end, which every episode reaches.
        MuggingThreats.opened(episode.id(), actor.getUUID(), victim.getUUID(), now);
        String act = switch (episode.kind()) {
            case THEFT -> "theft";
            case ASSAULT -> "assault";
            case KIDNAP -> "kidnap";
        };
        // Registered as an open incident so a responding guard can intervene while the
        // threat is live.
        ActiveIncidentRegistry.open(new ActiveIncidentRegistry.ActiveIncident(
                episode.incident(act), actor.getUUID(), victim.getUUID(), level.dimension(), now,
                EnumSet.of(CrimeFlag.NPC_OFFENDER), ActiveIncidentRegistry.Phase.THREAT));
        // Theft is not announced.
        if (episode.kind() == NpcCrimeEpisode.Kind.THEFT) {
            return;
        }
        Component warning = Component.translatable("mcacrime.npccrime.threat." + act, actor.getDisplayName(), victim.getDisplayName());
        // The victim gets the warning in chat and is left out of the overlay loop below.
        if (victim instanceof ServerPlayer player) {
            player.sendSystemMessage(warning);
        }
        // Nearby players who can see the offender are told.
        for (ServerPlayer near : level.getEntitiesOfClass(ServerPlayer.class, actor.getBoundingBox().inflate(16.0))) {
            if (near != victim && near.hasLineOfSight(actor)) {
                near.displayClientMessage(warning, true);
            }
        }
    }

    static void act(MinecraftServer server, NpcCrimeStore store, ServerLevel level, NpcCrimeEpisode episode, Mob actor, LivingEntity victim, long now) {
        // stageAt marks entry to ACTION, so the actor has 400 ticks to complete the act before it
        // gives up and flees with outcome "timeout".
        if (now - episode.stageAt() > ACTION_TICKS) {
            flee(store, episode, actor, victim, now, "timeout");
            return;
        }
        // Reach is compared squared: 6.25 for assault and 4.0 for theft and kidnapping.
        double reach = episode.kind() == NpcCrimeEpisode.Kind.ASSAULT ? 2.5D : 2.0D;
        if (actor.distanceToSqr(victim) > reach * reach || !actor.hasLineOfSight(victim)) {
            walk(actor, victim.blockPosition());
            // An assault victim who has already been hit and got well away ends the assault.
            if (episode.kind() == NpcCrimeEpisode.Kind.ASSAULT && actor.distanceToSqr(victim) > 12.0 * 12.0 && episode.hits() > 0) {
                flee(store, episode, actor, victim, now, "victim_fled");
            }
            return;
        }
        switch (episode.kind()) {
            case THEFT -> steal(server, store, level, episode, actor, victim, now);
            case ASSAULT -> strike(server, store, level, episode, actor, victim, now);
            case KIDNAP -> seize(server, store, level, episode, actor, victim, now);
        }
    }

    /** Takes from one slot of the victim's inventory, as much as the actor has room for. */
    static void steal(MinecraftServer server, NpcCrimeStore store, ServerLevel level, NpcCrimeEpisode episode, Mob actor, LivingEntity victim, long now) {
        // Both sides need an MCA villager inventory, so this branch only handles villager victims,
        // as eligibleVictim ensures.
        Container from = McaCompat.villagerInventory(victim).orElse(null);
        Container into = McaCompat.villagerInventory(actor).orElse(null);
        if (from == null || into == null) {
            flee(store, episode, actor, victim, now, "nothing");
            return;
        }
        int slot = valuableSlot(from);
        if (slot < 0) {
            flee(store, episode, actor, victim, now, "nothing");
            return;
        }
        // The copy keeps the victim's own stack from being changed until removeItem runs.
        ItemStack taken = from.getItem(slot).copy();
        // For example, 10 emeralds against an actor with no empty slot and one emerald stack at 61
        // gives room 3, so only 3 are taken and 7 stay with the victim.
        int room = roomFor(into, taken);
        if (room <= 0) {
            flee(store, episode, actor, victim, now, "full");
            return;
        }
        taken.setCount(Math.min(room, taken.getCount()));
        // The amount is removed before it is inserted, and the count was capped at the room
        // available, so insert can place all of it.
        from.removeItem(slot, taken.getCount());
        insert(into, taken.copy());
        from.setChanged();
        into.setChanged();
        actor.swing(InteractionHand.MAIN_HAND);
        UUID incident = episode.incident("theft");
        CrimeWorldData data = CrimeWorldData.get(server);
        // The ledger records the same stack that was moved, under the theft incident id.
        StolenGoodsLedger.record(data, server.registryAccess(), incident, actor.getUUID(), victim.getUUID(), new TheftExecutor.TheftResult(taken, 0L), now);
        // After the crime is committed, the incident phase leaves THREAT, so observeIntervention
        // no longer matches it.
        commit(level, incident, actor, CrimeIds.THEFT, victim);
        ActiveIncidentRegistry.advance(actor.getUUID(), ActiveIncidentRegistry.Phase.COMMITTED);
        // The outcome is set here and flee gets an empty reason, so "stole" is kept while fleeing
        // and at completion.
        flee(store, episode.withOutcome("stole"), actor, victim, now, "");
    }

    /** The first emerald, gold ingot or diamond slot, otherwise the first non-empty slot, or -1. */
    static int valuableSlot(Container container) {
        // An emerald, gold ingot or diamond returns at once; otherwise the first non-empty slot
        // seen is returned, and -1 means the container is empty.
        int any = -1;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.is(Items.EMERALD) || stack.is(Items.GOLD_INGOT) || stack.is(Items.DIAMOND)) {
                return i;
            }
            if (any < 0) {
                any = i;
            }
        }
        return any;
    }

    /** How much of {@code stack} {@code container} can take, counting every slot that could. */
    static int roomFor(Container container, ItemStack stack) {
        int room = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack held = container.getItem(i);
            if (held.isEmpty()) {
                room += stack.getMaxStackSize();
            } else if (ItemStack.isSameItemSameComponents(held, stack)) {
                room += held.getMaxStackSize() - held.getCount();
            }
        }
        return room;
    }

    /** Tops up matching stacks first, then fills empty slots. */
    static void insert(Container container, ItemStack stack) {
        // Two passes: partial matching stacks are topped up first, and only the remainder goes
        // into empty slots, mirroring what roomFor counted.
        for (int i = 0; i < container.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack held = container.getItem(i);
            if (held.isEmpty() || !ItemStack.isSameItemSameComponents(held, stack)) {
                continue;
            }
            int move = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
            held.grow(move);
            stack.shrink(move);
        }
        for (int i = 0; i < container.getContainerSize() && !stack.isEmpty(); i++) {
            if (container.getItem(i).isEmpty()) {
                // split moves up to a full stack into the slot and leaves the rest in stack for
                // the next empty slot.
                container.setItem(i, stack.split(stack.getMaxStackSize()));
            }
        }
    }

    static void strike(MinecraftServer server, NpcCrimeStore store, ServerLevel level, NpcCrimeEpisode episode, Mob actor, LivingEntity victim, long now) {
        // Blows are only struck in the first half of each second.
        if (now % 20L >= 10L) {
            return;
        }
        float damage = BLOW_DAMAGE;
        if (!episode.lethal()) {
            // A non-lethal assault always leaves the victim at least one health point.
            float spare = victim.getHealth() - 1.0F;
            // Mob-attack damage to a player is raised by half again on hard difficulty.
            if (victim instanceof ServerPlayer && level.getDifficulty() == Difficulty.HARD) {
                spare /= 1.5F;
            }
            damage = Math.min(damage, spare);
            if (damage <= 0.0F) {
                flee(store, episode, actor, victim, now, "spared");
                return;
            }
        }
        actor.swing(InteractionHand.MAIN_HAND);
        // A blow the victim does not take, for example during invulnerability ticks, does not
        // count as a hit and is retried on a later striking step.
        boolean landed = victim.hurt(level.damageSources().mobAttack(actor), damage);
        if (!landed) {
            return;
        }
        // The stored episode carries the counted blow and the "harmed" outcome, which the checks
        // below read.
        NpcCrimeEpisode next = episode.hit().withOutcome("harmed");
        store.put(next);
        // Every landed blow is committed again under the same assault incident id.
        commit(level, episode.incident("assault"), actor, victim instanceof ServerPlayer ? CrimeIds.ASSAULT_PLAYER : CrimeIds.HARM_VILLAGER, victim);
        ActiveIncidentRegistry.advance(actor.getUUID(), ActiveIncidentRegistry.Phase.COMMITTED);
        if (!victim.isAlive()) {
            // A death is recorded as a further crime on top of the assault.
            commit(level, episode.incident("kill"), actor, victim instanceof ServerPlayer ? CrimeIds.MURDER_PLAYER : CrimeIds.KILL_VILLAGER, victim);
            if (!(victim instanceof ServerPlayer)) {
                // Only villager deaths count toward the village's daily casualty total, which
                // start reads to decide lethality; a player's death does not.
                store.noteCasualty(episode.dimension() + "/" + episode.villageId(), now / 24000L);
            }
            flee(store, next.withOutcome("killed"), actor, victim, now, "");
            return;
        }
        // After MAX_HITS landed blows, 4, the actor flees even though the victim is alive.
        if (next.hits() >= MAX_HITS) {
            flee(store, next, actor, victim, now, "");
        }
    }

    static void seize(MinecraftServer server, NpcCrimeStore store, ServerLevel level, NpcCrimeEpisode episode, Mob actor, LivingEntity victim, long now) {
        // A victim who cannot be restrained ends the attempt with a flee rather than a capture.
        if (!RestraintService.restrainable(victim)) {
            flee(store, episode, actor, victim, now, "not_restrainable");
            return;
        }
        // Custody is taken before any restraint is applied.
        if (CustodyService.captureByNpc(server, actor, victim) != CaptureCommitResult.CAPTURED) {
            flee(store, episode, actor, victim, now, "held_elsewhere");
            return;
        }
        // The new custody record is read back so the restraint can carry its custody id; a missing
        // record gives a null id.
        CustodyRecord custody = CrimeWorldData.get(server).getCustody(victim.getUUID());
        RestraintService.applySystemIssued(victim, RestraintDefinitions.DUCK_TAPE_ARMS, RestraintSlot.ARMS,
                AppliedRestraint.ApplicationContext.UNLAWFUL, custody == null ? null : custody.getCustodyId());
        TetherService.escort(actor, victim);
        actor.swing(InteractionHand.MAIN_HAND);
        commit(level, episode.incident("kidnap"), actor, CrimeIds.KIDNAP, victim);
        ActiveIncidentRegistry.advance(actor.getUUID(), ActiveIncidentRegistry.Phase.COMMITTED);
        // The captor walks the captive to the hideout.
        BlockPos hideout = hideout(level, actor, victim).orElse(actor.blockPosition());
        walk(actor, hideout);
        // Entering HOLDING resets stageAt, so the captivity limit in hold is counted from the
        // moment of capture.
        store.put(episode.withDestination(hideout).withOutcome("held").to(NpcCrimeEpisode.Stage.HOLDING, now));
        if (victim instanceof ServerPlayer player) {
            player.sendSystemMessage(Component.translatable("mcacrime.npccrime.taken", actor.getDisplayName()));
        }
    }

    /**
     * A safe, reachable standing spot 12 to 24 blocks from the victim, or nothing after
     * eight failed probes.
     */
    static Optional<BlockPos> hideout(ServerLevel level, Mob actor, LivingEntity victim) {
        // Up to eight random probes around the victim at the victim's height. nextInt(13) makes
        // the distance 12 to 24 blocks inclusive.
        RandomSource random = level.getRandom();
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            int distance = 12 + random.nextInt(13);
            BlockPos probe = BlockPos.containing(victim.getX() + Math.cos(angle) * distance,
                    victim.getY(), victim.getZ() + Math.sin(angle) * distance);
            // Unloaded positions are skipped, so probing never asks for a chunk that is not
            // already loaded.
            if (!level.isLoaded(probe)) {
                continue;
            }
            // The probe is handed to SafeCustodyDestination with 4 as its parameter, and the spot
            // it returns, not the raw probe, is the one tested for a path.
            BlockPos stand = SafeCustodyDestination.validate(level, probe, 4).orElse(null);
            if (stand == null) {
                continue;
            }
            Path path = actor.getNavigation().createPath(stand, 1);
            if (path != null && path.canReach()) {
                return Optional.of(stand);
            }
        }
        return Optional.empty();
    }

    static void hold(MinecraftServer server, NpcCrimeStore store, ServerLevel level, NpcCrimeEpisode episode, Mob actor, LivingEntity victim, long now) {
        // The captive counts as held only when the custody owner is an NPC captor whose UUID is
        // this actor's.
        CustodyRecord custody = CrimeWorldData.get(server).getCustody(victim.getUUID());
        boolean still = custody != null && custody.getOwner().type() == CustodyOwnerType.NPC_CAPTOR
                && custody.getOwner().ownerUuid().map(actor.getUUID()::equals).orElse(false);
        if (!still) {
            // A captive who is no longer held by this actor ends the episode as COMPLETED with
            // "freed", not as interrupted.
            end(server, store, episode, NpcCrimeEpisode.Stage.COMPLETED, now, "freed");
            return;
        }
        // With the defaults, a player is held for at most 6000 ticks and a villager for at most
        // 24000; reaching the limit lets end release the captive.
        long limit = episode.victimIsPlayer() ? playerCaptivityMax() : villagerCaptivityMax();
        if (now - episode.stageAt() >= limit) {
            end(server, store, episode, NpcCrimeEpisode.Stage.COMPLETED, now, "limit");
            return;
        }
        // The captor re-walks only when more than 2 blocks from the destination (squared 4) and
        // only on every fourth step, about every 40 ticks.
        if (episode.destination() != null && actor.blockPosition().distSqr(episode.destination()) > 4.0
                && now % 40L < 10L) {
            walk(actor, episode.destination());
        }
    }

    static void flee(NpcCrimeStore store, NpcCrimeEpisode episode, Mob actor, LivingEntity victim, long now, String reason) {
        // Only the horizontal direction away from the victim is used; when the two stand at the
        // same spot, the +x direction is used instead.
        Vec3 away = actor.position().subtract(victim.position());
        away = new Vec3(away.x, 0.0D, away.z);
        if (away.lengthSqr() < 0.0001D) {
            away = new Vec3(1.0D, 0.0D, 0.0D);
        }
        // The raw target is 16 blocks along that direction; if SafeCustodyDestination finds no
        // spot, the raw target is walked to anyway.
        BlockPos rawTarget = BlockPos.containing(actor.position().add(away.normalize().scale(16.0)));
        BlockPos target = actor.level() instanceof ServerLevel sl
                ? SafeCustodyDestination.validate(sl, rawTarget, 4).orElse(rawTarget) : rawTarget;
        walk(actor, target);
        // An empty reason keeps any outcome already set; a non-empty one replaces it.
        NpcCrimeEpisode next = reason.isEmpty() ? episode : episode.withOutcome(reason);
        // Entering FLEEING resets stageAt, and advance completes the episode FLEE_TICKS later.
        store.put(next.to(NpcCrimeEpisode.Stage.FLEEING, now));
    }

    /**
     * Ends an episode: closes its threat and open incident, releases any captive the actor
     * still holds, frees the actor's activity claim, and stores the final stage.
     */
    static void end(MinecraftServer server, NpcCrimeStore store, NpcCrimeEpisode episode, NpcCrimeEpisode.Stage stage, long now, String reason) {
        // The open incident is closed only when its victim is this episode's victim, so an
        // unrelated incident for the same actor stays open.
        MuggingThreats.closed(episode.id(), episode.actor(), episode.victim(), now);
        ActiveIncidentRegistry.get(episode.actor())
                .filter(open -> open.victimId().equals(episode.victim()))
                .ifPresent(open -> ActiveIncidentRegistry.close(episode.actor()));
        // Release a captive this actor still holds.
        CustodyRecord custody = CrimeWorldData.get(server).getCustody(episode.victim());
        if (custody != null && custody.getOwner().type() == CustodyOwnerType.NPC_CAPTOR
                && custody.getOwner().ownerUuid().map(episode.actor()::equals).orElse(false)) {
            // A RECOVERED episode, where the actor vanished or the server restarted, releases as
            // CAPTOR_GONE; every other stage releases as RELEASED_BY_CAPTOR.
            CustodyService.release(server, episode.victim(),
                    stage == NpcCrimeEpisode.Stage.RECOVERED
                            ? CustodyReleaseReason.CAPTOR_GONE
                            : CustodyReleaseReason.RELEASED_BY_CAPTOR);
            TetherService.endEscort(server, episode.victim(), TetherService.DetachReason.ADMINISTRATIVE);
            ServerPlayer player = server.getPlayerList().getPlayer(episode.victim());
            if (player != null) {
                player.sendSystemMessage(Component.translatable("mcacrime.npccrime.released"));
            }
        }
        // The claim is freed before the final stage is written, and it is freed on every path
        // through end.
        CrimeActivityRegistry.releaseOwned(episode.actor(), CrimeActivityView.Kind.NPC_CRIME, OWNER);
        NpcCrimeEpisode ended = reason.isEmpty() ? episode : episode.withOutcome(reason);
        // The ended copy is written under the same id; the live-episode lists used elsewhere no
        // longer return it once its stage is final.
        store.put(ended.to(stage, now));
        CrimeDebug.crime("npc crime episode {} ({}) ended {} ({})", episode.id(), episode.kind(), stage, ended.outcome());
    }

    /** Ends every live episode as INTERRUPTED. */
    static void settleAll(MinecraftServer server, NpcCrimeStore store, long now, String reason) {
        // Used when the feature is off; each episode goes through end, so captives and claims are
        // released just as in a normal ending.
        for (NpcCrimeEpisode episode : store.live()) {
            end(server, store, episode, NpcCrimeEpisode.Stage.INTERRUPTED, now, reason);
        }
    }

    /** A restart ends every episode as RECOVERED. */
    static void recoverAfterRestart(MinecraftServer server, NpcCrimeStore store, long now) {
        // Runs once per session, from tick, before any advance step.
        for (NpcCrimeEpisode episode : store.live()) {
            end(server, store, episode, NpcCrimeEpisode.Stage.RECOVERED, now, "restart");
        }
    }

    /** A player who logs out ends any episode they are part of as INTERRUPTED. */
    public static void onLogout(ServerPlayer player) {
        // Logouts are ignored while the mutation gate is closed; a leftover episode is then caught
        // by the victim_gone check or by restart recovery.
        MinecraftServer server = player.getServer();
        if (server == null || !ServerMutationGate.allows(server)) {
            return;
        }
        NpcCrimeStore store = store(server);
        // store.involving looks the episode up by the player's UUID, and the episode is ended as
        // INTERRUPTED with "logout".
        NpcCrimeEpisode episode = store.involving(player.getUUID());
        if (episode != null) {
            end(server, store, episode, NpcCrimeEpisode.Stage.INTERRUPTED, server.overworld().getGameTime(), "logout");
        }
    }

    /**
     * Resolves a guard's intervention in an NPC crime still at its threat stage: records
     * the crime as caught in the act if it is not yet recorded, ends the episode, and
     * returns the committed incident.
     */
    public static Optional<ActiveIncidentRegistry.ActiveIncident> observeIntervention(
            ServerLevel level,
            LivingEntity guard,
            ActiveIncidentRegistry.ActiveIncident incident) {
        if (level == null || guard == null || incident == null || !ServerMutationGate.allows(level.getServer())) {
            return Optional.empty();
        }
        ActiveIncidentRegistry.ActiveIncident current = ActiveIncidentRegistry.get(incident.offenderId()).orElse(null);
        // Re-read the offender's live registry state rather than trusting the incident
        // handed in: it may have been closed or replaced in the meantime.
        if (current == null || current.phase() != ActiveIncidentRegistry.Phase.THREAT
                || !current.incidentId().equals(incident.incidentId())) {
            return Optional.empty();
        }
        MinecraftServer server = level.getServer();
        NpcCrimeStore store = store(server);
        NpcCrimeEpisode episode = store.involving(incident.offenderId());
        if (episode == null || episode.stage() != NpcCrimeEpisode.Stage.THREAT) {
            return Optional.empty();
        }
        String act = switch (episode.kind()) {
            case THEFT -> "theft";
            case ASSAULT -> "assault";
            case KIDNAP -> "kidnap";
        };
        // The episode found for the offender must yield this same incident id, so a guard cannot
        // end an episode through another incident.
        if (!episode.incident(act).equals(incident.incidentId())) {
            return Optional.empty();
        }
        // Both parties must still be present and alive in this level, and the actor
        // visible to the guard within the response radius.
        if (!(level.getEntity(episode.actor()) instanceof Mob actor) || !actor.isAlive() || actor.isInvisible()) {
            return Optional.empty();
        }
        if (!(level.getEntity(episode.victim()) instanceof LivingEntity victim) || !victim.isAlive()) {
            return Optional.empty();
        }
        // The guard must see the actor, be in the same level and be within this configured radius,
        // compared squared.
        double radius = McaCrimeConfig.COMMON.guardThiefResponseRadius.get();
        if (actor.level() != level || !guard.hasLineOfSight(actor) || guard.distanceToSqr(actor) > radius * radius) {
            return Optional.empty();
        }
        // Theft stopped at the threat stage is recorded as an attempted mugging, not a theft; the
        // other kinds keep their usual crime ids.
        ResourceLocation crimeId = switch (episode.kind()) {
            case THEFT -> CrimeIds.ATTEMPTED_MUGGING;
            case ASSAULT -> victim instanceof ServerPlayer ? CrimeIds.ASSAULT_PLAYER : CrimeIds.HARM_VILLAGER;
            case KIDNAP -> CrimeIds.KIDNAP;
        };
        long now = level.getGameTime();
        // Commit first, and only then end the episode.
        CrimeWorldData data = CrimeWorldData.get(server);
        // The snapshot is committed only when no record exists for this incident yet, so an
        // intervention never records the crime twice.
        if (data.recordById(incident.incidentId()).isEmpty()) {
            IncidentService.commitNpcSnapshot(level, incident.incidentId(), actor.getUUID(), victim.getUUID(),
                    crimeId, level.dimension().location(), actor.blockPosition(), now,
                    ReportService.jurisdictionOf(level, guard), Set.of(guard.getUUID()),
                    "npc_guard_intervention",
                    EnumSet.of(CrimeFlag.NPC_OFFENDER, CrimeFlag.CAUGHT_IN_ACT));
        }
        // end closes the live incident, so the record must exist first; the result below is built
        // from the stored record.
        end(server, store, episode, NpcCrimeEpisode.Stage.INTERRUPTED, now, "guard_intervention");
        // Empty when no record exists after the commit; otherwise the record's own flags are
        // decoded, so CAUGHT_IN_ACT shows up in the returned incident.
        return data.recordById(incident.incidentId()).map(record -> new ActiveIncidentRegistry.ActiveIncident(
                record.id(), record.offender(), record.victim(), level.dimension(), record.timeCommitted(),
                CrimeFlag.decode(record.context().get("flags")), ActiveIncidentRegistry.Phase.COMMITTED));
    }

    /** Records the crime for this incident against the offender. */
    static void commit(ServerLevel level, UUID incident, LivingEntity offender, ResourceLocation crime, LivingEntity victim) {
        // Every crime committed by an episode carries the NPC_OFFENDER flag and the "npc_episode"
        // source.
        IncidentService.commitNpc(incident, offender, crime, victim, level, "npc_episode", Set.of(CrimeFlag.NPC_OFFENDER));
    }

    /** Paths the actor to a position through crime navigation, if a path exists. */
    public static void walk(Mob actor, BlockPos to) {
        // With no path, nothing changes and the actor keeps whatever navigation it already had;
        // callers do not learn that the walk failed.
        Path path = actor.getNavigation().createPath(to, 1);
        if (path != null) {
            CrimeNavigation.start(actor, path, to, 1.0D, McaCompat.isMcaVillager(actor));
        }
    }

    /** Operator override of a villager's crime archetype. */
    public static boolean setProfile(MinecraftServer server, UUID villager, @Nullable NpcCrimeStore.Archetype archetype) {
        // A null archetype is passed straight to the store with the "operator" source tag.
        return store(server).setProfile(villager, archetype, "operator", server.overworld().getGameTime());
    }

    /** Operator command: ends the first live episode whose id starts with the prefix. */
    public static boolean stop(MinecraftServer server, String idPrefix) {
        // Episodes are checked in store.live() order and only the first match is ended; false
        // means no live episode matched.
        NpcCrimeStore store = store(server);
        for (NpcCrimeEpisode episode : store.live()) {
            if (episode.id().toString().startsWith(idPrefix)) {
                end(server, store, episode, NpcCrimeEpisode.Stage.INTERRUPTED, server.overworld().getGameTime(), "operator");
                return true;
            }
        }
        return false;
    }

    static boolean theftOn() {
        // Theft, violence and kidnapping default to on when the config cannot be read; lethal
        // attacks and kidnapping players default to off.
        return read(() -> McaCrimeConfig.COMMON.npcCrimeTheft.get(), true);
    }

    static boolean violenceOn() {
        return read(() -> McaCrimeConfig.COMMON.npcCrimeViolence.get(), true);
    }

    static boolean kidnappingOn() {
        return read(() -> McaCrimeConfig.COMMON.npcCrimeKidnapping.get(), true);
    }

    static boolean lethalOn() {
        return read(() -> McaCrimeConfig.COMMON.npcLethalAttacks.get(), false);
    }

    static boolean kidnapPlayersOn() {
        return read(() -> McaCrimeConfig.COMMON.npcKidnapPlayers.get(), false);
    }

    static int maxActive() {
        return readInt(() -> McaCrimeConfig.COMMON.maxActiveNpcCrimesPerVillage.get(), 2);
    }

    static long minBetween() {
        // Read as an int and widened to long; the default is 6000 ticks between starts in one
        // village.
        return readInt(() -> McaCrimeConfig.COMMON.minTimeBetweenNpcCrimes.get(), 6000);
    }

    static int directorInterval() {
        // A configured interval below 20 ticks is raised to 20, so village passes never run more
        // often than once per second.
        return Math.max(20, readInt(() -> McaCrimeConfig.COMMON.npcCrimeDirectorIntervalTicks.get(), 200));
    }

    static long actorCooldown() {
        return readInt(() -> McaCrimeConfig.COMMON.npcCrimeActorCooldownTicks.get(), 12000);
    }

    static long victimCooldown() {
        return readInt(() -> McaCrimeConfig.COMMON.npcCrimeVictimCooldownTicks.get(), 24000);
    }

    static int maxCasualties() {
        return readInt(() -> McaCrimeConfig.COMMON.npcCrimeMaxCasualtiesPerDay.get(), 1);
    }

    static long playerCaptivityMax() {
        return readInt(() -> McaCrimeConfig.COMMON.npcPlayerCaptivityMaxTicks.get(), 6000);
    }

    static long villagerCaptivityMax() {
        return readInt(() -> McaCrimeConfig.COMMON.npcVillagerCaptivityMaxTicks.get(), 24000);
    }

    /**
     * A config that is not loaded yet, signalled by IllegalStateException, or a null value falls
     * back to the given default instead of failing the tick.
     */
    private static boolean read(Supplier<Boolean> value, boolean fallback) {
        try {
            Boolean read = value.get();
            return read == null ? fallback : read;
        } catch (IllegalStateException notLoaded) {
            return fallback;
        }
    }

    /**
     * Same fallback rule as read, for integer settings.
     */
    private static int readInt(Supplier<Integer> value, int fallback) {
        try {
            Integer read = value.get();
            return read == null ? fallback : read;
        } catch (IllegalStateException notLoaded) {
            return fallback;
        }
    }

    /** The number of live episodes. */
    public static OptionalInt activeEpisodes(MinecraftServer server) {
        // Always a present value: the number of episodes the store currently reports as live.
        return OptionalInt.of(store(server).live().size());
    }
}
