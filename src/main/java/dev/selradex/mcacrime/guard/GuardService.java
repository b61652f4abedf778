/*
 * Runs the player guard role for villages: join or appoint create a commission in the world's
 * GuardStore, and duty, leave, reinstate and end change it. On-duty officers read a per-village
 * task board that refresh rebuilds on demand from open cases, unlawful custody, stolen goods,
 * pending witnesses and a patrol route, and they carry one task at a time. Capture, handover,
 * interview, search, rescue and patrol events finish in complete, which closes the task and
 * records a reward that deliver pays. tick expires tasks, ends commissions of vanished villages
 * and tracks waypoints, and syncTo pushes the HUD packet after each change.
 */
package dev.selradex.mcacrime.guard;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.audio.CrimeSounds;
import dev.selradex.mcacrime.captivity.CaptureCommitResult;
import dev.selradex.mcacrime.captivity.CustodyOwner;
import dev.selradex.mcacrime.captivity.CustodyOwnerType;
import dev.selradex.mcacrime.captivity.CustodyRecord;
import dev.selradex.mcacrime.captivity.CustodyReleaseReason;
import dev.selradex.mcacrime.captivity.CustodyService;
import dev.selradex.mcacrime.compat.McaCompat;
import dev.selradex.mcacrime.compat.mca.McaHandles;
import dev.selradex.mcacrime.crime.Band;
import dev.selradex.mcacrime.detect.EntitySelectors;
import dev.selradex.mcacrime.economy.Currencies;
import dev.selradex.mcacrime.economy.Currency;
import dev.selradex.mcacrime.economy.TransactionReason;
import dev.selradex.mcacrime.enforcement.ArrestPhases;
import dev.selradex.mcacrime.enforcement.ArrestService;
import dev.selradex.mcacrime.enforcement.ArrestStates;
import dev.selradex.mcacrime.enforcement.NpcArrestService;
import dev.selradex.mcacrime.engine.CrimeState;
import dev.selradex.mcacrime.evidence.EvidenceService;
import dev.selradex.mcacrime.facility.PermanentJail;
import dev.selradex.mcacrime.facility.PermanentJailStore;
import dev.selradex.mcacrime.item.CrimeItems;
import dev.selradex.mcacrime.item.GuardBadgeItem;
import dev.selradex.mcacrime.jail.JailService;
import dev.selradex.mcacrime.ledger.CapitalSentenceService;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.memory.CrimeObservation;
import dev.selradex.mcacrime.memory.ReportService;
import dev.selradex.mcacrime.network.GuardStatusS2CPacket;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;
import dev.selradex.mcacrime.state.world.StolenGoodsRecord;
import dev.selradex.mcacrime.tether.TetherService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Village guard commissioning: officers, the task board, and the
 * lawful-enforcement gates detention sources consult
 * ({@link #taskAuthorisesDetention}).
 *
 * <p>{@code onDuty} is a lookup in the commission store. The periodic work is
 * bounded village checks plus a waypoint loop that runs only for officers on a
 * PATROL task in that task's dimension.
 */
public final class GuardService {
    /**
     * Radius for finding a recruiting guard near a joining player; nearestGuard inflates a box by
     * it, so the search covers a cube reaching 16 blocks along each axis from the player rather
     * than a sphere.
     */
    static final double RECRUIT_RADIUS = 16.0;
    /**
     * Used twice in handover: as the box radius for the nearest-guard search, and as the
     * squared-distance limit (36) that the receiving guard must meet, so a guard found in a corner
     * of the box is still refused.
     */
    static final double HANDOVER_RADIUS = 6.0;
    /**
     * Horizontal reach of a patrol waypoint, compared squared (20.25) against the officer's offset
     * from the waypoint block's centre in tick.
     */
    static final double WAYPOINT_RADIUS = 4.5;
    /**
     * Allowed vertical gap between the officer's Y and the waypoint's Y; together with the
     * horizontal radius this makes a short cylinder around each point.
     */
    static final double WAYPOINT_VERTICAL_RADIUS = 4.0;
    /**
     * Wait after a voluntary resignation before join accepts the player again; at the 1200 ticks
     * per minute used in announcePatrolStart this is 20 minutes. A resignation with the
     * village_gone reason skips it.
     */
    static final long RESIGN_COOLDOWN_TICKS = 24000L;
    /**
     * Bar after a revocation before the player may join again; seven times the resignation
     * cooldown.
     */
    static final long REVOKED_BAR_TICKS = 168000L;
    /**
     * Window in which handing the same subject over again pays nothing; tracked per officer and
     * subject through GuardStore.noteHandover.
     */
    static final long REPEAT_HANDOVER_TICKS = 72000L;

    /**
     * Not instantiable: all behaviour is static, and state lives in the world's GuardStore plus
     * the two tick counters below.
     */
    private GuardService() {
    }

    /** Outcome with a player-facing translated message. */
    public record Result(boolean ok, String key, Object... args) {
        /**
         * The factories keep the success flag and message key together; args become translation
         * arguments, so they may be Components or plain values.
         */
        static Result ok(String key, Object... args) {
            return new Result(true, key, args);
        }

        static Result no(String key, Object... args) {
            return new Result(false, key, args);
        }

        /**
         * The message is built on demand from the stored key; eligibility's success result is only
         * checked for ok by join and appoint and never turned into a message.
         */
        public Component message() {
            return Component.translatable(key, args);
        }
    }

    /**
     * Null only when the server is null; otherwise the GuardStore registered in this server's
     * CrimeWorldData, shared by every method here.
     */
    static @Nullable GuardStore store(@Nullable MinecraftServer server) {
        return server == null ? null : CrimeWorldData.get(server).store(GuardStore.class);
    }

    /**
     * Master switch read from common config; before config loads the getter throws
     * IllegalStateException and the service reports itself disabled, which makes onDuty return
     * null and tick do nothing.
     */
    static boolean enabled() {
        try {
            return McaCrimeConfig.COMMON.guardServiceEnabled.get();
        } catch (IllegalStateException notLoaded) {
            return false;
        }
    }

    // ---------- commission lifecycle ----------

    /**
     * Join a village. The recruiter is the supplied entity when it is a
     * recruiting guard of that village, otherwise the nearest one.
     */
    public static Result join(ServerPlayer player, @Nullable LivingEntity recruiter) {
        // Checks run in a fixed order and stop at the first failure: feature switch, writable
        // world, previous commission, village under the player, recruiter, then eligibility. Only
        // after all pass is the commission written and the badge issued.
        MinecraftServer server = player.getServer();
        if (!enabled()) {
            return Result.no("mcacrime.guard.disabled");
        }
        if (server == null || !ServerMutationGate.allows(server)
                || !(player.level() instanceof ServerLevel level)) {
            return Result.no("mcacrime.guard.read_only");
        }
        GuardStore store = store(server);
        long now = level.getGameTime();
        // A previous commission decides whether the player may join again and supplies the
        // revision number for the new one.
        GuardCommission existing = store.commission(player.getUUID());
        if (existing != null) {
            switch (existing.status()) {
                // An active commission must be left before joining again; a suspended one can only
                // come back through reinstate.
                case ACTIVE:
                    return Result.no("mcacrime.guard.join.already", existing.villageName());
                case SUSPENDED:
                    return Result.no("mcacrime.guard.join.suspended", Component.translatable(reasonKey(existing)));
                case REVOKED:
                    // Example: revoked at tick 10000 means join is refused until tick 178000, when
                    // the gap reaches REVOKED_BAR_TICKS.
                    if (now - existing.endedAt() < REVOKED_BAR_TICKS) {
                        return Result.no("mcacrime.guard.join.revoked");
                    }
                    break;
                case RESIGNED:
                    // Losing the village through tick's check does not count toward the cooldown;
                    // any other RESIGNED ending waits RESIGN_COOLDOWN_TICKS from its end time.
                    if (!"mcacrime.guard.reason.village_gone".equals(existing.reason())
                            && now - existing.endedAt() < RESIGN_COOLDOWN_TICKS) {
                        return Result.no("mcacrime.guard.join.cooldown");
                    }
                    break;
                default:
                    break;
            }
        }
        // The village is the one containing the player's block, not the recruiter's home; a
        // recruiter from another village then fails recruits below.
        OptionalInt village = McaHandles.villageAt(level, player.blockPosition());
        if (village.isEmpty()) {
            return Result.no("mcacrime.guard.join.no_village");
        }
        int villageId = village.getAsInt();
        // A supplied recruiter is used only if recruits accepts it for this village; otherwise the
        // nearest qualifying guard within RECRUIT_RADIUS is searched, and with none found the join
        // fails.
        LivingEntity authority = recruiter != null && recruits(recruiter, villageId)
                ? recruiter
                : nearestGuard(level, player.position(), villageId, RECRUIT_RADIUS);
        if (authority == null) {
            return Result.no("mcacrime.guard.join.no_recruiter");
        }
        // Standing is checked against the key of this dimension and village, so an open case in
        // another community does not block joining here.
        Result eligible = eligibility(server, player, new CrimeCommunityKey(level.dimension().location(), villageId));
        if (!eligible.ok()) {
            return eligible;
        }
        // Falls back to '#' plus the id when the village has no name; that string is stored in the
        // commission and written onto the badge.
        String name = McaHandles.villageName(level, villageId).orElse("#" + villageId);
        // Revision counts re-commissions of the same player: 0 for a first commission, the
        // previous revision plus one otherwise. This constructor form takes no completed-task
        // count, unlike the one in appoint.
        GuardCommission commission = new GuardCommission(
                player.getUUID(), level.dimension().location(), villageId,
                GuardCommission.Status.ACTIVE, existing == null ? 0 : existing.revision() + 1,
                now, 0, false, "", name);
        // A refused write is reported as read-only before the badge is issued, so a failed join
        // hands out nothing.
        if (!store.put(commission)) {
            return Result.no("mcacrime.guard.read_only");
        }
        issueBadge(player, name);
        syncTo(player);
        return Result.ok("mcacrime.guard.join.done", name);
    }

    /** Standing and custody eligibility for taking office. */
    static Result eligibility(MinecraftServer server, ServerPlayer player, CrimeCommunityKey community) {
        // Restraint is checked first: jailed, restrained or mid-arrest players are refused before
        // any world data is read.
        if (JailService.isJailed(player) || ArrestStates.isRestrained(player)
                || ArrestPhases.inProgress(ArrestStates.phaseOf(player))) {
            return Result.no("mcacrime.guard.join.arrested");
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        // Any custody record naming the player bars office, lawful or not.
        if (data.getCustody(player.getUUID()) != null) {
            return Result.no("mcacrime.guard.join.held");
        }
        if (CapitalSentenceService.condemned(server, player.getUUID())) {
            return Result.no("mcacrime.guard.join.condemned");
        }
        // An open case in this community bars office; a LAWFUL required
        // standing also demands BLUE.
        for (CrimeRecord record : data.actionableFor(player.getUUID())) {
            // Only records whose community key equals this village's key count; records with no
            // community key are skipped.
            if (record.communityKey().filter(community::equals).isPresent()) {
                return Result.no("mcacrime.guard.join.open_case");
            }
        }
        Band band = CrimeState.getBand(player);
        boolean lawfulRequired = "LAWFUL".equalsIgnoreCase(requiredStanding());
        // Example: with the required standing LAWFUL, any band other than BLUE fails; with any
        // other setting only RED fails. Being wanted fails in both cases, and the message key
        // follows the setting, not the cause.
        if (band == Band.RED || (lawfulRequired && band != Band.BLUE) || CrimeState.isWanted(player)) {
            return Result.no(lawfulRequired ? "mcacrime.guard.join.standing_lawful" : "mcacrime.guard.join.standing");
        }
        return Result.ok("");
    }

    /**
     * Compared case-insensitively with LAWFUL in eligibility; any other value, including the
     * NEUTRAL fallback used before config loads, applies the looser rule.
     */
    static String requiredStanding() {
        try {
            return McaCrimeConfig.COMMON.guardRequiredStanding.get();
        } catch (IllegalStateException notLoaded) {
            return "NEUTRAL";
        }
    }

    /**
     * The badge is stamped with the village name; when the inventory cannot take it, it is dropped
     * at the player instead.
     */
    private static void issueBadge(ServerPlayer player, String villageName) {
        ItemStack badge = new ItemStack(CrimeItems.GUARD_BADGE.get());
        GuardBadgeItem.writeIssuedFor(badge, villageName);
        if (!player.getInventory().add(badge)) {
            player.drop(badge, false);
        }
    }

    /** Voluntary resignation. */
    public static Result leave(ServerPlayer player) {
        // Suspended officers may resign too; any other non-active status counts as not being an
        // officer.
        GuardStore store = store(player.getServer());
        GuardCommission commission = store == null ? null : store.commission(player.getUUID());
        if (commission == null || (!commission.active()
                && commission.status() != GuardCommission.Status.SUSPENDED)) {
            return Result.no("mcacrime.guard.not_officer");
        }
        // end reopens the carried task and releases its custody before storing RESIGNED, so
        // resigning frees any captive held for that task.
        end(player.getServer(), commission, GuardCommission.Status.RESIGNED, "mcacrime.guard.reason.resigned");
        return Result.ok("mcacrime.guard.leave.done", commission.villageName());
    }

    /** Toggle or set duty. */
    public static Result duty(ServerPlayer player, @Nullable Boolean on) {
        GuardStore store = store(player.getServer());
        GuardCommission commission = store == null ? null : store.commission(player.getUUID());
        if (commission == null || !commission.active()) {
            return Result.no(commission != null && commission.status() == GuardCommission.Status.SUSPENDED
                    ? "mcacrime.guard.duty.suspended" : "mcacrime.guard.not_officer");
        }
        // A null argument toggles; an explicit value sets, so asking for the current state is
        // accepted and stored again.
        boolean next = on == null ? !commission.onDuty() : on;
        // The abandon here passes releaseHeld false, so a captive taken for the task stays in the
        // officer's custody while the task returns to the board.
        if (!next) {
            // Going off duty clears any carried task back to the board.
            abandonTask(player.getServer(), player.getUUID(), false);
        }
        // commission is the copy read before abandonTask, which only touches tasks, so writing its
        // duty change overwrites nothing newer.
        store.put(commission.duty(next));
        syncTo(player);
        return Result.ok(next ? "mcacrime.guard.duty.on" : "mcacrime.guard.duty.off",
                commission.villageName());
    }

    /** Transition to a terminal status: reopen and release the carried task, store the end, notify. */
    public static void end(@Nullable MinecraftServer server, GuardCommission commission,
                           GuardCommission.Status status, String reasonKey) {
        // Without a store there is nothing to end; this also covers a null server.
        GuardStore store = store(server);
        if (store == null) {
            return;
        }
        // The end time comes from the overworld clock and is what join compares against the
        // cooldown and bar windows.
        long now = server.overworld().getGameTime();
        // The task is released with custody release enabled before the status is written, so a
        // captive is freed even when the officer is offline.
        abandonTask(server, commission.officer(), true);
        store.put(commission.end(status, now, reasonKey));
        // Only an online officer gets the chat notice and a HUD refresh.
        ServerPlayer officer = server.getPlayerList().getPlayer(commission.officer());
        if (officer != null) {
            officer.sendSystemMessage(Component.translatable("mcacrime.guard.ended",
                    Component.translatable(reasonKey)).withStyle(ChatFormatting.GOLD));
            syncTo(officer);
        }
    }

    /** Appoint the target directly, without a recruiter or cooldown check. */
    public static Result appoint(ServerPlayer target, ResourceLocation dimension, int villageId) {
        // Unlike join, no feature switch, recruiter, village-under-player or previous-status check
        // is made; the mutation gate and eligibility still apply.
        MinecraftServer server = target.getServer();
        GuardStore store = store(server);
        if (store == null || !ServerMutationGate.allows(server)) {
            return Result.no("mcacrime.guard.read_only");
        }
        Result eligible = eligibility(server, target, new CrimeCommunityKey(dimension, villageId));
        if (!eligible.ok()) {
            return eligible;
        }
        // The level is used only for the name; an unknown or unloaded dimension yields the '#id'
        // form.
        ServerLevel level = JailService.resolveLevel(server, dimension);
        String name = level == null ? "#" + villageId : McaHandles.villageName(level, villageId).orElse("#" + villageId);
        GuardCommission existing = store.commission(target.getUUID());
        // Any previous commission, whatever its status, is replaced; its completed-task count is
        // carried over and its revision bumped.
        store.put(new GuardCommission(target.getUUID(), dimension, villageId,
                GuardCommission.Status.ACTIVE, existing == null ? 0 : existing.revision() + 1,
                server.overworld().getGameTime(), 0, false, "", name,
                existing == null ? 0 : existing.completedTasks()));
        issueBadge(target, name);
        syncTo(target);
        return Result.ok("mcacrime.guard.join.done", name);
    }

    /** Un-suspend a commission. */
    public static Result reinstate(ServerPlayer target) {
        MinecraftServer server = target.getServer();
        GuardStore store = store(server);
        if (store == null || !ServerMutationGate.allows(server)) {
            return Result.no("mcacrime.guard.read_only");
        }
        GuardCommission commission = store.commission(target.getUUID());
        if (commission == null) {
            return Result.no("mcacrime.guard.not_officer");
        }
        // Only SUSPENDED can be reinstated; revoked or resigned players have to join again.
        if (commission.status() != GuardCommission.Status.SUSPENDED) {
            return Result.no("mcacrime.guard.reinstate.not_suspended", commission.villageName());
        }
        store.put(commission.reinstate());
        syncTo(target);
        // The target is told directly, while the returned result names the target for whoever ran
        // the reinstatement.
        target.sendSystemMessage(Component.translatable("mcacrime.guard.reinstate.notify",
                commission.villageName()).withStyle(ChatFormatting.GREEN));
        return Result.ok("mcacrime.guard.reinstate.done", target.getDisplayName(), commission.villageName());
    }

    // ---------- task board ----------

    /**
     * Live tasks on the officer's board: their village's OPEN tasks plus any
     * they hold, regenerated from open cases, unlawful custody in the village,
     * stolen-goods holders, pending witnesses and a patrol route.
     */
    public static List<GuardTask> board(ServerPlayer officer) {
        GuardCommission commission = onDuty(officer);
        if (commission == null || !(officer.level() instanceof ServerLevel level)
                || !level.dimension().location().equals(commission.dimension())) {
            // The board belongs to the village's own dimension: regeneration
            // runs on demand over one level's entities, and a guard stepping
            // out of town simply finds the work waiting for their return.
            return List.of();
        }
        // refresh may post new tasks and close expired ones before the list is read, so each call
        // shows a freshly regenerated board.
        GuardStore store = store(officer.getServer());
        long now = level.getGameTime();
        refresh(level, store, commission, now);

        // Other villages' tasks and tasks held by other officers are left out; open tasks of this
        // village and the caller's own live task are kept.
        List<GuardTask> out = new ArrayList<>();
        for (GuardTask task : store.tasks()) {
            if (!task.live(now) || task.villageId() != commission.villageId()
                    || !task.dimension().equals(commission.dimension())) {
                continue;
            }
            if (task.state() == GuardTask.State.OPEN || task.heldBy(officer.getUUID())) {
                out.add(task);
            }
        }
        // Stable sort that moves the caller's held task to the front: the keys are inverted, so
        // false (held) orders before true, and open tasks keep their store order.
        out.sort((a, b) -> Boolean.compare(!a.heldBy(officer.getUUID()), !b.heldBy(officer.getUUID())));
        return out;
    }

    /** Prune, end expired tasks, then post bounded new village work up to the ceiling. */
    static void refresh(ServerLevel level, GuardStore store, GuardCommission commission, long now) {
        // Pruning runs first so the scan below only sees what the store still keeps; its rules
        // belong to GuardStore.
        store.prune(now);
        // Live tasks already on the board count toward the ceiling and are
        // checked for duplicates, so a refresh never re-posts the same subject.
        int live = 0;
        List<GuardTask> existing = new ArrayList<>();
        for (GuardTask task : store.tasks()) {
            if (task.live(now) && task.villageId() == commission.villageId()
                    && task.dimension().equals(commission.dimension())) {
                live++;
                existing.add(task);
            } else if ((task.state() == GuardTask.State.OPEN
                    || task.state() == GuardTask.State.ACCEPTED) && now >= task.expiresAt()) {
                // Non-live OPEN or ACCEPTED tasks past their expiry are closed as ENDED here, and
                // custody held for an ACCEPTED one is released, as expireTasks does in tick.
                store.put(task.finish(GuardTask.State.ENDED));
                if (task.state() == GuardTask.State.ACCEPTED && task.assignee() != null
                        && task.subject() != null) {
                    releaseOfficerCustody(level.getServer(), task.assignee(), task.subject());
                }
            }
        }
        // Example: a ceiling of 8 with 6 live tasks leaves room for two new ones across all
        // categories, filled in the order arrest, rescue, recover, interview, patrol.
        int ceiling = maxOpenTasks();
        if (live >= ceiling) {
            return;
        }
        CrimeWorldData data = CrimeWorldData.get(level.getServer());
        CrimeCommunityKey community = new CrimeCommunityKey(commission.dimension(), commission.villageId());
        // Every task from one refresh shares the same expiry, taskExpiryTicks after now.
        long expires = now + taskExpiryTicks();
        List<GuardTask> posted = new ArrayList<>(); // dedupe within this refresh
        // ARREST: known open cases against offenders not yet in custody.
        for (CrimeRecord record : data.recordsInCommunity(community, 64)) {
            if (live + posted.size() >= ceiling) {
                break;
            }
            // An officer is never posted to arrest themselves, offenders already in custody are
            // skipped, and ReportService must treat the case as known to the village at this
            // moment.
            if (record.actionable() && record.offender() != null
                    && !record.offender().equals(commission.officer())
                    && data.getCustody(record.offender()) == null
                    && !has(existing, posted, GuardTask.Kind.ARREST, record.offender())
                    && ReportService.knownCase(level.getServer(), record, community, now)) {
                // ARREST carries the case id, which taskAuthorisesDetention rechecks when the
                // officer tries to detain.
                posted.add(new GuardTask(UUID.randomUUID(), commission.dimension(), commission.villageId(),
                        GuardTask.Kind.ARREST, record.offender(), record.id(), List.of(), 0,
                        null, GuardTask.State.OPEN, now, expires, 0));
            }
        }
        // RESCUE: captives held unlawfully in the guard's village.
        for (CustodyRecord custody : data.custodyRecords()) {
            if (live + posted.size() >= ceiling) {
                break;
            }
            // Lawful custody is not rescue work; a captive already covered by a RESCUE task is
            // skipped before the entity lookup.
            if (custody.isLawful() || has(existing, posted, GuardTask.Kind.RESCUE, custody.getCaptive())) {
                continue;
            }
            // The captive must be loaded in this level and standing in the officer's village, and
            // a captive held by this officer is excluded so officers are not posted to rescue
            // their own captives.
            Entity captive = level.getEntity(custody.getCaptive());
            if (captive == null
                    || McaHandles.villageAt(level, captive.blockPosition()).orElse(-1) != commission.villageId()
                    || custody.getOwner().ownerUuid().map(commission.officer()::equals).orElse(false)) {
                continue;
            }
            // Posted without a case id, so onRescued skips its evidence step for tasks from this
            // branch.
            posted.add(new GuardTask(UUID.randomUUID(), commission.dimension(), commission.villageId(),
                    GuardTask.Kind.RESCUE, custody.getCaptive(), null, List.of(), 0,
                    null, GuardTask.State.OPEN, now, expires, 0));
        }
        // RECOVER: non-player thieves of stolen goods now in this village.
        Set<UUID> thieves = new LinkedHashSet<>();
        // Distinct thief ids are gathered in stolen-goods order; because the size check follows
        // the add, the loop stops once a 65th id is added, so up to 65 thieves are considered.
        for (StolenGoodsRecord goods : data.stolenGoods()) {
            thieves.add(goods.thief());
            if (thieves.size() > 64) {
                break;
            }
        }
        for (UUID thief : thieves) {
            if (live + posted.size() >= ceiling) {
                break;
            }
            Entity holder = level.getEntity(thief);
            // Only loaded non-player living holders inside the village that
            // NpcArrestService.arrestableSuspect accepts qualify; players holding stolen goods are
            // never posted as RECOVER.
            if (holder instanceof LivingEntity living && !(holder instanceof ServerPlayer)
                    && McaHandles.villageAt(level, holder.blockPosition()).orElse(-1) == commission.villageId()
                    && !has(existing, posted, GuardTask.Kind.RECOVER, thief)
                    && NpcArrestService.arrestableSuspect(level.getServer(), living)) {
                posted.add(new GuardTask(UUID.randomUUID(), commission.dimension(), commission.villageId(),
                        GuardTask.Kind.RECOVER, thief, null, List.of(), 0,
                        null, GuardTask.State.OPEN, now, expires, 0));
            }
        }
        // INTERVIEW: pending witnesses of this village's area.
        int scanned = 0;
        for (CrimeObservation observation : data.observationsView()) {
            // The counter is pre-incremented, so at most 256 observations are inspected even when
            // most are skipped.
            if (live + posted.size() >= ceiling || ++scanned > 256) {
                break;
            }
            // Keeps only pending, unexpired observations that saw the act in the officer's
            // dimension, whose observer has no INTERVIEW task yet.
            if (!observation.pending() || observation.expired(now) || !observation.sawAct()
                    || !observation.dimension().equals(commission.dimension())
                    || has(existing, posted, GuardTask.Kind.INTERVIEW, observation.observerId())) {
                continue;
            }
            Entity witness = level.getEntity(observation.observerId());
            // The witness must be a loaded MCA villager and not a player, and the observed
            // location, not the witness's current position, must lie in the village.
            if (witness == null || witness instanceof ServerPlayer || !McaCompat.isMcaVillager(witness)
                    || McaHandles.villageAt(level, observation.location()).orElse(-1) != commission.villageId()) {
                continue;
            }
            // The observation's incident id is stored as the task's case id; interview later
            // matches it against the witness's observations.
            posted.add(new GuardTask(UUID.randomUUID(), commission.dimension(), commission.villageId(),
                    GuardTask.Kind.INTERVIEW, observation.observerId(), observation.incidentId(),
                    List.of(), 0, null, GuardTask.State.OPEN, now, expires, 0));
        }
        // PATROL: one walk-the-village task so a quiet shift still earns.
        if (live + posted.size() < ceiling && !hasKind(existing, posted, GuardTask.Kind.PATROL)) {
            // Seeding with now/6000 gives the same route for every refresh within one 6000-tick
            // slot; rerollPatrol uses a different seed to get a new one.
            PatrolPointFinder.Route route = patrolRoute(level, commission, now / 6000L);
            // Routes under two points are not posted; the board then lacks a patrol until a later
            // refresh finds one.
            if (route.points().size() >= 2) {
                posted.add(new GuardTask(UUID.randomUUID(), commission.dimension(), commission.villageId(),
                        GuardTask.Kind.PATROL, null, null, route.points(), route.labels(), 0,
                        null, GuardTask.State.OPEN, now, expires, 0));
            }
        }
        // New tasks are written only after all scans, which is why the has checks above look at
        // the posted list as well as the existing one.
        posted.forEach(store::put);
    }

    /** Does the board (persisted or just-generated) already cover this kind and subject? */
    private static boolean has(List<GuardTask> existing, List<GuardTask> posted,
                               GuardTask.Kind kind, java.util.UUID subject) {
        // subject must be non-null because equals is called on it; tasks without a subject, such
        // as patrols, never match.
        for (List<GuardTask> list : List.of(existing, posted)) {
            for (GuardTask task : list) {
                if (task.kind() == kind && subject.equals(task.subject())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Any task of this kind on the board (keeps a single patrol posted). */
    private static boolean hasKind(List<GuardTask> existing, List<GuardTask> posted,
                                   GuardTask.Kind kind) {
        for (List<GuardTask> list : List.of(existing, posted)) {
            for (GuardTask task : list) {
                if (task.kind() == kind) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Patrol waypoints for the current time slot. */
    static List<BlockPos> patrolRoute(ServerLevel level, GuardCommission commission) {
        // Uses the same slot seed as refresh, so it returns the route a patrol posted in the
        // current slot would get.
        return patrolRoute(level, commission, level.getGameTime() / 6000L).points();
    }

    /** Patrol waypoints and labels for the given seed. */
    static PatrolPointFinder.Route patrolRoute(ServerLevel level, GuardCommission commission, long seed) {
        // The requested count comes from config; the finder may return fewer points, which callers
        // check.
        return PatrolPointFinder.generateRoute(level, commission.villageId(), seed, patrolWaypoints());
    }

    /** Take a live OPEN task of the officer's village by short or full id. */
    public static Result accept(ServerPlayer officer, String shortId) {
        GuardCommission commission = onDuty(officer);
        if (commission == null) {
            return Result.no("mcacrime.guard.not_on_duty");
        }
        GuardStore store = store(officer.getServer());
        long now = officer.level().getGameTime();
        // A held live task of any village blocks taking another; the busy message names that task.
        for (GuardTask task : store.tasks()) {
            if (task.heldBy(officer.getUUID()) && task.live(now)) {
                // One task at a time.
                return Result.no("mcacrime.guard.accept.busy", task.shortId());
            }
        }
        for (GuardTask task : store.tasks()) {
            // Matches either the short id or the full UUID, ignoring case; the first task in store
            // order that matches decides the result, even if it can no longer be taken.
            if (!task.shortId().equalsIgnoreCase(shortId) && !task.id().toString().equalsIgnoreCase(shortId)) {
                continue;
            }
            // A match that is expired, already taken, or from another village or dimension reports
            // gone rather than unknown.
            if (!task.live(now) || task.state() != GuardTask.State.OPEN
                    || task.villageId() != commission.villageId()
                    || !task.dimension().equals(commission.dimension())) {
                return Result.no("mcacrime.guard.accept.gone");
            }
            GuardTask accepted = task.accept(officer.getUUID());
            store.put(accepted);
            // Patrols get a 100-tick ping pulse so the HUD highlights the first waypoint; other
            // kinds sync without a pulse.
            syncTo(officer, accepted.kind() == GuardTask.Kind.PATROL ? 100 : 0, null);
            if (accepted.kind() == GuardTask.Kind.PATROL && !accepted.waypoints().isEmpty()) {
                announcePatrolStart(officer, store, commission, accepted, now);
            }
            return Result.ok("mcacrime.guard.accept.done", describe(officer.getServer(), accepted));
        }
        return Result.no("mcacrime.guard.accept.unknown", shortId);
    }

    /** Patrol route guidance and cooldown warning at start. */
    private static void announcePatrolStart(ServerPlayer officer, GuardStore store,
                                            GuardCommission commission, GuardTask task, long now) {
        // Progress is clamped to the last index so a task whose progress has reached the end still
        // names a real point.
        int idx = Math.min(task.progress(), task.waypoints().size() - 1);
        BlockPos first = task.waypoints().get(idx);
        String label = formatWaypointLabel(task, idx);
        int dist = horizontalDistance(officer.blockPosition(), first);
        String dir = PatrolPointFinder.cardinalDirection(officer.blockPosition(), first);
        officer.sendSystemMessage(Component.translatable("mcacrime.guard.patrol.start_guide",
                task.waypoints().size(), commission.villageName(), idx + 1, label,
                first.getX(), first.getY(), first.getZ(), dir, dist).withStyle(ChatFormatting.AQUA));

        // Long.MIN_VALUE means no paid patrol yet. Example: cooldown 12000, last patrol at 1000,
        // now 4000: 9000 ticks remain, 9000/1200 = 7 minutes shown, and the max keeps it at 1 when
        // under a minute remains. The patrol can still be walked; tick pays 0 if it ends inside
        // the window.
        long lastPatrol = store.lastPatrol(officer.getUUID());
        if (lastPatrol != Long.MIN_VALUE && now - lastPatrol < patrolCooldownTicks()) {
            long mins = Math.max(1, (patrolCooldownTicks() - (now - lastPatrol)) / 1200);
            officer.sendSystemMessage(Component.translatable("mcacrime.guard.patrol.cooldown_warn",
                    mins).withStyle(ChatFormatting.YELLOW));
        }
        officer.sendSystemMessage(Component.translatable("mcacrime.guard.patrol.hint")
                .withStyle(ChatFormatting.GRAY));
        CrimeSounds.toPlayer(officer, SoundEvents.NOTE_BLOCK_CHIME.value(), 0.7f, 1.1f);
    }

    /** Drop the carried task back to the board, releasing its hold. */
    public static Result abandon(ServerPlayer officer) {
        // Custody held for the task is released as well, unlike going off duty.
        boolean dropped = abandonTask(officer.getServer(), officer.getUUID(), true);
        if (dropped) {
            syncTo(officer);
        }
        return dropped ? Result.ok("mcacrime.guard.abandon.done")
                : Result.no("mcacrime.guard.abandon.none");
    }

    /**
     * Re-push the current task to the HUD with a ping pulse. Patrol routes
     * report the next waypoint's coordinates; other kinds, the task summary.
     */
    public static Result ping(ServerPlayer officer) {
        GuardCommission commission = onDuty(officer);
        if (commission == null) {
            return Result.no("mcacrime.guard.not_on_duty");
        }
        GuardTask task = currentTask(officer).orElse(null);
        if (task == null) {
            return Result.no("mcacrime.guard.abandon.none");
        }
        // The HUD pulse is sent before the reply, for any task kind.
        syncTo(officer, 100, null);
        // A finished patrol (progress equal to the point count) falls through to the summary
        // instead of indexing past the list.
        if (task.kind() == GuardTask.Kind.PATROL && task.progress() < task.waypoints().size()) {
            BlockPos next = task.waypoints().get(task.progress());
            String label = formatWaypointLabel(task, task.progress());
            int dist = horizontalDistance(officer.blockPosition(), next);
            String dir = PatrolPointFinder.cardinalDirection(officer.blockPosition(), next);
            CrimeSounds.toPlayer(officer, SoundEvents.NOTE_BLOCK_CHIME.value(), 0.75f, 1.25f);
            return Result.ok("mcacrime.guard.patrol.ping",
                    task.progress() + 1, task.waypoints().size(),
                    label, next.getX(), next.getY(), next.getZ(), dir, dist);
        }
        return Result.ok("mcacrime.guard.status.task", describe(officer.getServer(), task));
    }

    /** Replace the patrol with a freshly generated route, accepted by the officer. */
    public static Result rerollPatrol(ServerPlayer officer) {
        GuardCommission commission = onDuty(officer);
        if (commission == null) {
            return Result.no("mcacrime.guard.not_on_duty");
        }
        if (!(officer.level() instanceof ServerLevel level)
                || !level.dimension().location().equals(commission.dimension())) {
            return Result.no("mcacrime.guard.patrol.wrong_dimension", commission.villageName());
        }
        GuardStore store = store(officer.getServer());
        // Checked after the dimension test, so an officer outside the village's dimension gets
        // that message even on a read-only world.
        if (store == null || !ServerMutationGate.allows(officer.getServer())) {
            return Result.no("mcacrime.guard.read_only");
        }
        GuardTask current = currentTask(officer).orElse(null);
        // Only a patrol or no task can be rerolled; any other carried task blocks it.
        if (current != null && current.kind() != GuardTask.Kind.PATROL) {
            return Result.no("mcacrime.guard.accept.busy", current.shortId());
        }
        long now = level.getGameTime();
        // End the current patrol task.
        if (current != null) {
            store.put(current.finish(GuardTask.State.ENDED));
        }
        // End any other open patrol tasks so we don't stack duplicates.
        for (GuardTask existing : store.tasks()) {
            if (existing.kind() == GuardTask.Kind.PATROL
                    && existing.state() == GuardTask.State.OPEN
                    && existing.villageId() == commission.villageId()
                    && existing.dimension().equals(commission.dimension())) {
                store.put(existing.finish(GuardTask.State.ENDED));
            }
        }
        // XOR with System.nanoTime makes the seed differ from refresh's slot seed and from earlier
        // rerolls, so the route usually changes.
        PatrolPointFinder.Route route = patrolRoute(level, commission, now ^ System.nanoTime());
        // Old patrols are already ENDED here, so on failure the officer is resynced and left
        // without a patrol task.
        if (route.points().size() < 2) {
            syncTo(officer);
            return Result.no("mcacrime.guard.patrol.reroll_failed");
        }
        // The new patrol is created already ACCEPTED and held by the officer, bypassing the board
        // and accept; the non-patrol check above keeps it from joining another carried task.
        GuardTask fresh = new GuardTask(java.util.UUID.randomUUID(), commission.dimension(),
                commission.villageId(), GuardTask.Kind.PATROL, null, null,
                route.points(), route.labels(), 0, officer.getUUID(),
                GuardTask.State.ACCEPTED, now, now + taskExpiryTicks(), 0);
        store.put(fresh);
        syncTo(officer, 100, null);
        announcePatrolStart(officer, store, commission, fresh, now);
        return Result.ok("mcacrime.guard.patrol.rerolled", fresh.waypoints().size());
    }

    /** Release a carried ACCEPTED task to the board, optionally dropping its hold. */
    static boolean abandonTask(@Nullable MinecraftServer server, UUID officer, boolean releaseHeld) {
        GuardStore store = store(server);
        if (store == null) {
            return false;
        }
        boolean any = false;
        // Every ACCEPTED task assigned to the officer is reopened, not only the first, and the
        // return value says whether any existed.
        for (GuardTask task : store.tasks()) {
            if (task.state() == GuardTask.State.ACCEPTED && officer.equals(task.assignee())) {
                store.put(task.reopen());
                any = true;
                // Release is per task subject; releaseOfficerCustody acts only where this officer
                // holds that subject as OFFICER.
                if (releaseHeld && task.subject() != null) {
                    releaseOfficerCustody(server, officer, task.subject());
                }
            }
        }
        return any;
    }

    private static void releaseOfficerCustody(MinecraftServer server, UUID officer, UUID subject) {
        // Bounty-hunter custody and custody owned by anyone else are left untouched.
        CrimeWorldData data = CrimeWorldData.get(server);
        CustodyRecord custody = data.getCustody(subject);
        if (custody != null && custody.getOwner().type() == CustodyOwnerType.OFFICER
                && custody.getOwner().ownerUuid().map(officer::equals).orElse(false)) {
            // ADMIN is the release reason used for every officer-side release in this class.
            CustodyService.release(server, subject, CustodyReleaseReason.ADMIN);
            // Release takes the tether with it.
            TetherService.detachSubject(server, subject, tether -> officer.equals(tether.holder()),
                    TetherService.DetachReason.RELEASED);
        }
    }

    /** On death, the officer's custody over their task subjects is released. */
    static void onOfficerDeath(ServerPlayer officer) {
        // Does nothing on a read-only world; the tasks themselves stay held, only the custody over
        // their subjects is dropped.
        if (officer == null || officer.getServer() == null) {
            return;
        }
        GuardStore store = store(officer.getServer());
        if (store == null || !ServerMutationGate.allows(officer.getServer())) {
            return;
        }
        for (GuardTask task : store.tasks()) {
            if (task.heldBy(officer.getUUID()) && task.subject() != null) {
                releaseOfficerCustody(officer.getServer(), officer.getUUID(), task.subject());
            }
        }
        syncTo(officer);
    }

    // ---------- resolution ----------

    /** The player's active, on-duty commission, or {@code null}. */
    public static @Nullable GuardCommission onDuty(@Nullable ServerPlayer officer) {
        // Returns null while the feature is disabled, so every duty-gated action and both task
        // gates shut off with the config switch.
        if (officer == null || !enabled()) {
            return null;
        }
        GuardStore store = store(officer.getServer());
        GuardCommission commission = store == null ? null : store.commission(officer.getUUID());
        return commission != null && commission.active() && commission.onDuty() ? commission : null;
    }

    /** The live task the officer currently holds, if any. */
    public static Optional<GuardTask> currentTask(@Nullable ServerPlayer officer) {
        // No duty or status check here; callers that need one call onDuty. With several held live
        // tasks the first in store order is returned.
        GuardStore store = officer == null ? null : store(officer.getServer());
        if (store == null) {
            return Optional.empty();
        }
        long now = officer.level().getGameTime();
        for (GuardTask task : store.tasks()) {
            if (task.heldBy(officer.getUUID()) && task.live(now)) {
                return Optional.of(task);
            }
        }
        return Optional.empty();
    }

    /**
     * Access gate: an on-duty officer holding a live task may enter the
     * permanent jails of their own village.
     */
    public static boolean taskAuthorisesAccess(ServerPlayer officer, ResourceLocation dimension, BlockPos pos) {
        // Any live task kind grants access, but only to jails whose village id matches the
        // commission; dimension and position are tested by PermanentJail.contains.
        GuardCommission commission = onDuty(officer);
        if (commission == null || currentTask(officer).isEmpty()) {
            return false;
        }
        PermanentJailStore jails = CrimeWorldData.get(officer.getServer()).store(PermanentJailStore.class);
        for (PermanentJail jail : jails.jails()) {
            if (jail.villageId() == commission.villageId() && jail.contains(dimension, pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Detention gate: an officer may only detain the subject of their live
     * ARREST or RECOVER task; an ARREST also needs the case to still be
     * actionable against that subject.
     */
    public static boolean taskAuthorisesDetention(ServerPlayer officer, @Nullable LivingEntity subject) {
        if (onDuty(officer) == null || subject == null) {
            return false;
        }
        GuardTask task = currentTask(officer).orElse(null);
        // The subject must be exactly the task's subject, and PATROL, INTERVIEW and RESCUE tasks
        // never authorise detention.
        if (task == null || !subject.getUUID().equals(task.subject())
                || (task.kind() != GuardTask.Kind.ARREST
                && task.kind() != GuardTask.Kind.RECOVER)) {
            return false;
        }
        if (task.kind() == GuardTask.Kind.ARREST) {
            // The case must still be actionable and still name this subject.
            CrimeRecord record = CrimeWorldData.get(officer.getServer())
                    .recordById(task.caseId()).orElse(null);
            // A case that was closed, or now names a different offender, withdraws the authority
            // at once even though the task is still held.
            return record != null && record.actionable() && subject.getUUID().equals(record.offender());
        }
        // RECOVER needs no case.
        return true;
    }

    /**
     * Lawful capture committed on a detention-authorised subject.
     *
     * @return {@code true} when the captive was taken.
     */
    public static boolean lawfulCapture(ServerPlayer officer, @Nullable LivingEntity subject) {
        MinecraftServer server = officer.getServer();
        // Authorisation is rechecked here, so a capture only commits against a live, matching
        // task.
        if (server == null || !taskAuthorisesDetention(officer, subject)) {
            return false;
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        if (data.getCustody(subject.getUUID()) != null) {
            return false; // already held
        }
        // Players and NPCs take separate custody entry points, both with the officer as lawful
        // owner and the subject's current position and dimension as the capture site.
        CaptureCommitResult result = subject instanceof ServerPlayer player
                ? CustodyService.captureLawful(server, player, CustodyOwner.officer(officer.getUUID()),
                subject.blockPosition(), subject.level().dimension().location())
                : CustodyService.captureNpcLawful(server, subject,
                CustodyOwner.officer(officer.getUUID()), subject.blockPosition(),
                subject.level().dimension().location());
        // A failed commit sends nothing and returns false; the result's own detail is not passed
        // on.
        if (result.ok()) {
            officer.sendSystemMessage(Component.translatable("mcacrime.guard.captured", subject.getDisplayName()));
            // Record the capture scene on the task's case.
            currentTask(officer).map(GuardTask::caseId).ifPresent(caseId ->
                    EvidenceService.attachScene((ServerLevel) officer.level(), caseId, "capture",
                            subject.blockPosition(), officer.getUUID(), subject));
        }
        return result.ok();
    }

    /**
     * Hand the carried captive from the officer's custody to a guard of the
     * same village. Players go through the arrest pipeline; NPCs are escorted
     * to a cell on their case, and a RECOVER without a case is simply settled.
     */
    public static Result handover(ServerPlayer officer, @Nullable LivingEntity guard) {
        GuardCommission commission = onDuty(officer);
        GuardTask task = currentTask(officer).orElse(null);
        if (commission == null || task == null
                || (task.kind() != GuardTask.Kind.ARREST && task.kind() != GuardTask.Kind.RECOVER)) {
            return Result.no("mcacrime.guard.handover.no_task");
        }
        // The level is needed for entity lookup and NPC cells; a non-server level is answered as
        // if there were no task.
        if (!(officer.level() instanceof ServerLevel level)) {
            return Result.no("mcacrime.guard.handover.no_task");
        }
        MinecraftServer server = level.getServer();
        CrimeWorldData data = CrimeWorldData.get(server);
        CustodyRecord custody = data.getCustody(task.subject());
        Entity found = level.getEntity(task.subject());
        // The subject must be loaded, lawfully held, and owned by this officer as OFFICER or
        // BOUNTY_HUNTER; anything else means the officer is not carrying them.
        if (!(found instanceof LivingEntity subject) || custody == null || !custody.isLawful()
                || (custody.getOwner().type() != CustodyOwnerType.OFFICER
                && custody.getOwner().type() != CustodyOwnerType.BOUNTY_HUNTER)
                || !custody.getOwner().ownerUuid().map(officer.getUUID()::equals).orElse(false)) {
            return Result.no("mcacrime.guard.handover.not_held");
        }
        // A supplied guard is used when it recruits for this village, otherwise the nearest one
        // from the box search; either way it must then lie within HANDOVER_RADIUS of the officer.
        LivingEntity receiving = guard != null && recruits(guard, commission.villageId())
                ? guard : nearestGuard(level, officer.position(), commission.villageId(), HANDOVER_RADIUS);
        if (receiving == null || receiving.distanceToSqr(officer) > HANDOVER_RADIUS * HANDOVER_RADIUS) {
            return Result.no("mcacrime.guard.handover.no_guard");
        }

        // Read before the release steps below, which may remove the custody record.
        boolean bounty = custody.getOwner().type() == CustodyOwnerType.BOUNTY_HUNTER;
        if (subject instanceof ServerPlayer suspect) {
            // Only a completed (or already serving) arrest counts as delivered.
            ArrestService.Outcome outcome = ArrestService.arrest(suspect, receiving, ArrestService.Cause.DELIVERED);
            // Any other arrest outcome is reported through a key built from its lowercased enum
            // name.
            boolean delivered = outcome == ArrestService.Outcome.ARRESTED
                    || outcome == ArrestService.Outcome.ALREADY_SERVING;
            if (!delivered) {
                return Result.no("mcacrime.guard.handover.refused",
                        Component.translatable("mcacrime.guard.handover.outcome."
                                + outcome.name().toLowerCase(java.util.Locale.ROOT)));
            }
        } else {
            // charge is null when the task has no case id or its record no longer exists.
            CrimeRecord charge = task.caseId() == null ? null : data.recordById(task.caseId()).orElse(null);
            if (charge == null && task.kind() == GuardTask.Kind.RECOVER) {
                // No case to escort on: release the holder and settle the recovery.
                CustodyService.release(server, subject.getUUID(), CustodyReleaseReason.ADMIN);
                TetherService.detachSubject(server, subject.getUUID(),
                        tether -> officer.getUUID().equals(tether.holder()), TetherService.DetachReason.RELEASED);
                // This early return skips the evidence, bounty, repeat and own-case rules below
                // and pays the full RECOVER reward.
                return complete(officer, task, rewardFor(task), "");
            }
            // NPC offender: release the officer custody (and tether), then
            // escort into a cell on the charge.
            CustodyService.release(server, subject.getUUID(), CustodyReleaseReason.ADMIN);
            TetherService.detachSubject(server, subject.getUUID(),
                    tether -> officer.getUUID().equals(tether.holder()), TetherService.DetachReason.RELEASED);
            // For an ARREST whose case record has vanished, charge is null and delivery fails, so
            // the subject is recaptured below.
            boolean delivered = charge != null
                    && NpcArrestService.arrestFor(level, subject, receiving, charge);
            if (!delivered) {
                // No cell: the subject goes back into the officer's lawful custody.
                CustodyService.captureNpcLawful(server, subject, CustodyOwner.officer(officer.getUUID()),
                        subject.blockPosition(), level.dimension().location());
                return Result.no("mcacrime.guard.handover.refused",
                        Component.translatable("mcacrime.guard.handover.outcome.no_cell"));
            }
        }
        // Evidence is attached only when a case exists, at the receiving guard's position.
        if (task.caseId() != null) {
            EvidenceService.attachScene(level, task.caseId(), "handover",
                    receiving.blockPosition(), officer.getUUID(), subject);
        }
        GuardStore store = store(server);
        long now = level.getGameTime();
        // A bounty hunter's catch is not paid from the guard payroll.
        long amount = rewardFor(task);
        String note = "";
        if (bounty) {
            amount = 0;
            note = "mcacrime.guard.note.bounty";
        } else {
            // Example: a previous handover of the same subject at tick 10000 and now 50000 gives
            // 40000 < 72000, so the task completes unpaid with the repeat note.
            long lastHandover = store.lastHandover(officer.getUUID(), subject.getUUID());
            if (lastHandover != Long.MIN_VALUE && now - lastHandover < REPEAT_HANDOVER_TICKS) {
                amount = 0;
                note = "mcacrime.guard.note.repeat";
            } else {
                // Handing over your own case is duty, not payable work
                CrimeRecord charge = task.caseId() == null ? null : data.recordById(task.caseId()).orElse(null);
                // Compares the officer with the case's victim, so bringing in the offender of
                // one's own case completes the task without pay.
                if (charge != null && officer.getUUID().equals(charge.victim())) {
                    amount = 0;
                    note = "mcacrime.guard.note.own_case";
                }
            }
        }
        // The time is noted even when nothing is paid, so each repeat handover restarts the
        // window.
        store.noteHandover(officer.getUUID(), subject.getUUID(), now);
        return complete(officer, task, amount, note);
    }

    /**
     * Interview the witness of the officer's INTERVIEW task: attach their
     * account to the case, file it with a nearby guard while still pending,
     * and complete the task.
     */
    public static Result interview(ServerPlayer officer, LivingEntity witness) {
        GuardTask task = currentTask(officer).orElse(null);
        if (onDuty(officer) == null || task == null
                || task.kind() != GuardTask.Kind.INTERVIEW
                || !witness.getUUID().equals(task.subject())) {
            return Result.no("mcacrime.guard.interview.no_task");
        }
        // 16.0 is a squared distance: the officer must be within 4 blocks of the witness and able
        // to see them.
        if (!(officer.level() instanceof ServerLevel level)
                || officer.distanceToSqr(witness) > 16.0 || !officer.hasLineOfSight(witness)) {
            return Result.no("mcacrime.guard.interview.too_far");
        }
        CrimeWorldData data = CrimeWorldData.get(level.getServer());
        // The statement: the witness's observation of this task's incident.
        CrimeObservation statement = null;
        // The first observation by this witness whose incident id equals the task's case id is the
        // statement; refresh stored the incident id there when it posted the task.
        for (CrimeObservation observation : data.observationsBy(witness.getUUID())) {
            if (observation.incidentId().equals(task.caseId())) {
                statement = observation;
                break;
            }
        }
        if (statement == null) {
            return Result.no("mcacrime.guard.interview.nothing");
        }
        // The account is attached even when the observation is no longer pending.
        EvidenceService.attachWitnessAccount(level, statement, officer.getUUID());
        // File a still-pending statement as a direct report to the nearest
        // village guard.
        GuardCommission commission = onDuty(officer);
        // The guard search is centred on the witness with a 32-block box radius; with no guard
        // nearby the report is not filed, but the task still completes.
        LivingEntity guard = commission == null ? null
                : nearestGuard(level, witness.position(), commission.villageId(), 32.0);
        if (statement.pending() && guard != null) {
            ReportService.fileDirect(level, guard, statement);
        }
        return complete(officer, task, rewardFor(task), "");
    }

    /** A lawful search of the officer's RECOVER subject completes that task. */
    public static void onLawfulSearch(ServerPlayer officer, LivingEntity subject) {
        // Searches that do not match the officer's current RECOVER subject are ignored; a match
        // completes at the full RECOVER rate and reports the result in chat.
        GuardTask task = currentTask(officer).orElse(null);
        if (onDuty(officer) == null || task == null || task.kind() != GuardTask.Kind.RECOVER
                || !subject.getUUID().equals(task.subject())) {
            return;
        }
        Result result = complete(officer, task, rewardFor(task), "");
        officer.sendSystemMessage(result.message());
    }

    /**
     * A freed captive completes the rescuer's RESCUE task. The reward is
     * withheld when the captor was also the rescuer (you cannot farm your own
     * captures for pay).
     */
    public static void onRescued(@Nullable ServerPlayer rescuer, UUID captive, @Nullable UUID captor) {
        if (rescuer == null || onDuty(rescuer) == null) {
            return;
        }
        GuardTask task = currentTask(rescuer).orElse(null);
        if (task == null || task.kind() != GuardTask.Kind.RESCUE || !captive.equals(task.subject())) {
            return;
        }
        if (task.caseId() != null && rescuer.level() instanceof ServerLevel level) {
            EvidenceService.attachScene(level, task.caseId(), "rescue",
                    rescuer.blockPosition(), rescuer.getUUID(), level.getEntity(captive));
        }
        // A null captor counts as independent. Example: a captor equal to the rescuer's id pays 0
        // with the own_case note; any other captor pays rewardFor.
        boolean independent = captor == null || !captor.equals(rescuer.getUUID());
        Result result = complete(rescuer, task, independent ? rewardFor(task) : 0,
                independent ? "" : "mcacrime.guard.note.own_case");
        rescuer.sendSystemMessage(result.message());
    }

    /** Settle a carried task to DONE, bump the commission, and credit the reward. */
    static Result complete(ServerPlayer officer, GuardTask task, long amount, String note) {
        return complete(officer, task, amount, note, null);
    }

    static Result complete(ServerPlayer officer, GuardTask task, long amount, String note,
                           @Nullable BlockPos lastReachedPos) {
        MinecraftServer server = officer.getServer();
        GuardStore store = store(server);
        if (store == null) {
            return Result.no("mcacrime.guard.read_only");
        }
        // The task is closed first; the commission bump, reward record, messages and HUD sync
        // follow.
        store.put(task.finish(GuardTask.State.DONE));
        GuardCommission commission = store.commission(officer.getUUID());
        // Only an active commission gains a completed task; a suspended or ended one keeps its
        // count.
        if (commission != null && commission.active()) {
            commission = commission.withCompletedTask();
            store.put(commission);
        }
        long now = server.overworld().getGameTime();
        // Pay right away once the reward is recorded; whatever can't be paid
        // stays owed in the ledger.
        if (store.record(new GuardReward(task.id(), officer.getUUID(), amount, 0,
                task.kind().id(), note, now, Currencies.active().id().toString()))) {
            deliver(officer, store);
        }
        if (!note.isEmpty()) {
            officer.sendSystemMessage(Component.translatable(note).withStyle(ChatFormatting.GRAY));
        }
        // The summary uses the bumped commission when it was active, otherwise the stored count
        // unchanged.
        if (commission != null) {
            officer.sendSystemMessage(Component.translatable("mcacrime.guard.shift_summary",
                    Component.translatable(commission.rank().translationKey()),
                    commission.completedTasks()).withStyle(ChatFormatting.DARK_AQUA));
        }
        // lastReachedPos is forwarded so the HUD can mark a final patrol point as reached.
        syncTo(officer, 0, lastReachedPos);
        return Result.ok("mcacrime.guard.task.done", Component.translatable("mcacrime.guard.kind." + task.kind().id()));
    }

    /** Credit every unsettled reward; whatever the wallet can't take stays owed. */
    static long deliver(ServerPlayer officer, GuardStore store) {
        long total = 0;
        // Walks every reward of the officer, not only the newest, so earlier unpaid amounts are
        // retried on each payout.
        for (GuardReward reward : store.rewardsFor(officer.getUUID())) {
            if (reward.settled()) {
                continue;
            }
            Currency currency = rewardCurrency(reward);
            if (currency == null) {
                continue;
            }
            // Example: owed 10 and creditBounded returns 3 left, so 7 is marked delivered and both
            // a paid and an owed message go out; a negative return means the currency could not
            // credit at all.
            long owed = reward.owed();
            long left = currency.creditBounded(officer, owed, TransactionReason.GUARD_REWARD);
            if (left < 0) {
                continue; // no wallet capability: the ledger entry simply waits
            }
            long paid = owed - left;
            if (paid > 0) {
                // delivered(paid) records a partial payment, leaving the remainder owed for the
                // next call.
                store.update(reward.delivered(paid));
                total += paid;
                officer.sendSystemMessage(Component.translatable("mcacrime.guard.paid",
                        currency.format(paid),
                        Component.translatable("mcacrime.guard.kind." + reward.kind())));
            }
            if (left > 0) {
                officer.sendSystemMessage(Component.translatable("mcacrime.guard.owed",
                        currency.format(left)));
            }
        }
        if (total > 0) {
            officer.containerMenu.broadcastChanges(); // push the updated inventory to the client
        }
        return total;
    }

    /** Map a reward's stored currency id back to a live currency; {@code null} when it no longer resolves. */
    private static @Nullable Currency rewardCurrency(GuardReward reward) {
        if (reward.currency().isEmpty()) {
            // No stored currency: pay in the active one.
            return Currencies.active();
        }
        // An unparsable id or an unregistered currency yields null; deliver skips such rewards,
        // and statusLines groups them under the raw id.
        ResourceLocation parsed = ResourceLocation.tryParse(reward.currency());
        return parsed == null ? null : Currencies.byId(parsed).orElse(null);
    }

    /** Pay out any unsettled rewards. */
    public static long collect(ServerPlayer officer) {
        // Read-only worlds pay nothing; the HUD is resynced only when something was paid, since
        // the owed total is part of the packet.
        GuardStore store = store(officer.getServer());
        long paid = store == null || !ServerMutationGate.allows(officer.getServer())
                ? 0 : deliver(officer, store);
        if (paid > 0) {
            syncTo(officer);
        }
        return paid;
    }

    /** Per-task reward from config; a missing config reads as unpaid, not a crash. */
    static long rewardFor(GuardTask task) {
        // ARREST pays the handover rate and INTERVIEW the investigation rate; the switch covers
        // every Kind, so a new kind must be given a rate here.
        try {
            McaCrimeConfig.Common c = McaCrimeConfig.COMMON;
            return switch (task.kind()) {
                case PATROL -> c.guardRewardPatrol.get();
                case ARREST -> c.guardRewardHandover.get();
                case INTERVIEW -> c.guardRewardInvestigation.get();
                case RECOVER -> c.guardRewardRecovery.get();
                case RESCUE -> c.guardRewardRescue.get();
            };
        } catch (IllegalStateException notLoaded) {
            return 0;
        }
    }

    /**
     * Counts calls to tick between runs; static, shared by all callers and not saved, so it starts
     * at zero whenever the class loads.
     */
    private static int tickCounter;
    /**
     * Counts the runs that pass the 20-call gate; every fifth run triggers expiry and village
     * checks.
     */
    private static int villageCheckCounter;

    /**
     * Runs once per second: every fifth run expires accepted tasks and ends
     * commissions whose village is gone; every run advances waypoint progress
     * for officers on a PATROL task.
     */
    public static void tick(MinecraftServer server) {
        // Returns on 19 of every 20 calls; the counter only advances while the server is non-null
        // and the feature enabled.
        if (server == null || !enabled() || ++tickCounter < 20) {
            return;
        }
        // Reset before the store checks, so a read-only world waits another 20 calls before trying
        // again.
        tickCounter = 0;
        GuardStore store = store(server);
        if (store == null || !ServerMutationGate.allows(server)) {
            return;
        }
        long now = server.overworld().getGameTime();
        // Example: with tick called on every server tick, this block runs once every 100 calls.
        if (++villageCheckCounter >= 5) {
            villageCheckCounter = 0;
            expireTasks(server, store, now);
            // Without the MCA village handles, commissions are never ended for a missing village.
            if (McaHandles.available()) {
                for (GuardCommission commission : store.commissions()) {
                    if (!commission.active()) {
                        continue;
                    }
                    ServerLevel level = JailService.resolveLevel(server, commission.dimension());
                    // A dimension that cannot be resolved skips the check, so its commissions
                    // survive until it can be.
                    if (level != null && McaHandles.village(level, commission.villageId()) == null) {
                        end(server, commission, GuardCommission.Status.RESIGNED,
                                "mcacrime.guard.reason.village_gone");
                    }
                }
            }
        }
        // Patrol tracking runs for every online player on each run; the filter keeps only on-duty
        // officers walking an unfinished patrol in that patrol's dimension.
        for (ServerPlayer officer : server.getPlayerList().getPlayers()) {
            GuardTask task = currentTask(officer).orElse(null);
            if (task == null || task.kind() != GuardTask.Kind.PATROL || onDuty(officer) == null
                    || !officer.level().dimension().location().equals(task.dimension())
                    || task.progress() >= task.waypoints().size()) {
                continue;
            }
            BlockPos next = task.waypoints().get(task.progress());
            // Re-snap the next waypoint when the finder says it needs it.
            BlockPos snapped = PatrolPointFinder.resnapIfNeeded(officer.serverLevel(), next);
            // A moved waypoint is stored and synced before the distance test, so the HUD and the
            // test use the corrected spot.
            if (!snapped.equals(next)) {
                task = task.withWaypoint(task.progress(), snapped);
                store.put(task);
                next = snapped;
                syncTo(officer);
            }
            // Offsets are measured to the block centre. Example: officer at x 103.5, z 100.5 and
            // waypoint at 100, 100 gives dx 3.0, dz 0.0, so 9 ≤ 20.25; with Y within 4 the point
            // counts as reached.
            double dx = officer.getX() - (next.getX() + 0.5);
            double dz = officer.getZ() - (next.getZ() + 0.5);
            // Reached when inside the horizontal radius and the vertical band.
            boolean reached = dx * dx + dz * dz <= WAYPOINT_RADIUS * WAYPOINT_RADIUS
                    && Math.abs(officer.getY() - next.getY()) <= WAYPOINT_VERTICAL_RADIUS;
            if (!reached) {
                continue;
            }
            // Reached waypoint: pulse particle + sound, advance progress, short action-bar toast.
            officer.serverLevel().sendParticles(officer, ParticleTypes.HAPPY_VILLAGER, true,
                    next.getX() + 0.5, next.getY() + 1.0, next.getZ() + 0.5,
                    12, 0.45, 0.45, 0.45, 0.04);
            // The advanced task is stored at once, so the next run tests the following waypoint or
            // sees the route as finished.
            GuardTask advanced = task.advance();
            store.put(advanced);
            if (advanced.progress() >= advanced.waypoints().size()) {
                long lastPatrol = store.lastPatrol(officer.getUUID());
                // Example: cooldown 12000, last paid patrol at 1000, now 9000: not cooled, so the
                // pay is 0 with the cooldown note and lastPatrol stays 1000; a completion at 13000
                // or later pays and resets it.
                boolean cooled = lastPatrol == Long.MIN_VALUE || now - lastPatrol >= patrolCooldownTicks();
                if (cooled) {
                    store.notePatrol(officer.getUUID(), now);
                }
                CrimeSounds.toPlayer(officer, SoundEvents.PLAYER_LEVELUP, 0.75f, 1.15f);
                // next is passed as the reached position so the final waypoint shows as reached on
                // the HUD.
                Result done = complete(officer, advanced, cooled ? rewardFor(advanced) : 0,
                        cooled ? "" : "mcacrime.guard.note.patrol_cooldown", next);
                officer.sendSystemMessage(done.message());
            } else {
                BlockPos after = advanced.waypoints().get(advanced.progress());
                CrimeSounds.toPlayer(officer, SoundEvents.EXPERIENCE_ORB_PICKUP, 0.7f, 1.25f);
                // After advance, progress equals the count of points reached; it is shown against
                // the total with the next point's coordinates on the action bar, which the true
                // flag selects.
                officer.displayClientMessage(Component.translatable(
                        "mcacrime.guard.patrol.next",
                        advanced.progress(), advanced.waypoints().size(),
                        after.getX(), after.getY(), after.getZ()), true);
                String label = formatWaypointLabel(advanced, advanced.progress());
                int dist = horizontalDistance(officer.blockPosition(), after);
                String dir = PatrolPointFinder.cardinalDirection(officer.blockPosition(), after);
                officer.sendSystemMessage(Component.translatable("mcacrime.guard.patrol.next_chat",
                        advanced.progress(), advanced.waypoints().size(), label,
                        after.getX(), after.getY(), after.getZ(), dir, dist)
                        .withStyle(ChatFormatting.AQUA));
                // Send progress packet after firing the reached event so HUD shows reached marker.
                syncTo(officer, 40, next);
            }
        }
    }

    /** End accepted tasks past their expiry, releasing any custody held for them. */
    private static void expireTasks(MinecraftServer server, GuardStore store, long now) {
        // Only ACCEPTED tasks are handled here; expired OPEN tasks are closed by refresh when a
        // board is read.
        for (GuardTask task : store.tasks()) {
            if (task.state() == GuardTask.State.ACCEPTED && now >= task.expiresAt()) {
                store.put(task.finish(GuardTask.State.ENDED));
                if (task.assignee() != null && task.subject() != null) {
                    // Custody taken for the task is released even if the officer is offline.
                    releaseOfficerCustody(server, task.assignee(), task.subject());
                }
                ServerPlayer officer = task.assignee() == null ? null
                        : server.getPlayerList().getPlayer(task.assignee());
                if (officer != null) {
                    officer.sendSystemMessage(Component.translatable("mcacrime.guard.task.expired")
                            .withStyle(ChatFormatting.YELLOW));
                    syncTo(officer);
                }
            }
        }
    }

    // ---------- reads & sync ----------

    public static Component describe(MinecraftServer server, GuardTask task) {
        // A null subject gives an empty component; patrol lines ignore it and report the point
        // count and progress instead.
        Component subject = task.subject() == null ? Component.empty()
                : name(server, task.dimension(), task.subject());
        // Exhaustive switch: adding a kind forces its board line.
        return switch (task.kind()) {
            case PATROL -> Component.translatable("mcacrime.guard.task.patrol",
                    task.waypoints().size(), task.progress());
            case ARREST -> Component.translatable("mcacrime.guard.task.arrest", subject);
            case INTERVIEW -> Component.translatable("mcacrime.guard.task.interview", subject);
            case RECOVER -> Component.translatable("mcacrime.guard.task.recover", subject);
            case RESCUE -> Component.translatable("mcacrime.guard.task.rescue", subject);
        };
    }

    /** The officer's board lines, with a clickable accept on open tasks. */
    public static List<Component> boardLines(ServerPlayer officer) {
        List<Component> lines = new ArrayList<>();
        GuardCommission commission = onDuty(officer);
        if (commission == null) {
            lines.add(Component.translatable("mcacrime.guard.not_on_duty"));
            return lines;
        }
        lines.add(Component.translatable("mcacrime.guard.board.header", commission.villageName())
                .withStyle(ChatFormatting.GOLD));
        // board also runs refresh, so building these lines may post new tasks and close expired
        // ones.
        List<GuardTask> tasks = board(officer);
        if (tasks.isEmpty()) {
            lines.add(Component.translatable("mcacrime.guard.board.empty").withStyle(ChatFormatting.GRAY));
        }
        for (GuardTask task : tasks) {
            MutableComponent line = Component.literal(task.shortId() + " ")
                    .withStyle(ChatFormatting.DARK_GRAY)
                    .append(describe(officer.getServer(), task).copy().withStyle(ChatFormatting.WHITE));
            if (task.heldBy(officer.getUUID())) {
                line.append(Component.literal(" ")).append(Component.translatable("mcacrime.guard.board.yours")
                        .withStyle(ChatFormatting.GREEN));
            } else {
                // Tasks not held by the caller get a clickable RUN_COMMAND for the accept command
                // with the short id, showing the same command as hover text.
                String command = "/crime guard accept " + task.shortId();
                line.append(Component.literal(" ")).append(Component.translatable("mcacrime.guard.board.accept")
                        .withStyle(Style.EMPTY.withColor(ChatFormatting.AQUA).withUnderlined(true)
                                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(command)))));
            }
            lines.add(line);
        }
        return lines;
    }

    /**
     * Plain sync: no ping pulse and no reached marker.
     */
    public static void syncTo(@Nullable ServerPlayer player) {
        syncTo(player, 0, null);
    }

    /**
     * Push the officer's status packet. {@code pingTicks > 0} requests a
     * client-side ping pulse on the waypoint HUD; {@code lastReachedPos} is
     * the waypoint just reached (for the "reached" marker).
     */
    public static void syncTo(@Nullable ServerPlayer player, int pingTicks,
                              @Nullable BlockPos lastReachedPos) {
        if (player == null || player.getServer() == null) {
            return;
        }
        // The packet is rebuilt from stored state on every call.
        dev.selradex.mcacrime.network.CrimeNetwork.sendGuardStatus(player,
                buildStatusPacket(player.getServer(), player, pingTicks, lastReachedPos));
    }

    public static GuardStatusS2CPacket buildStatusPacket(MinecraftServer server, ServerPlayer player,
                                                         int pingTicks,
                                                         @Nullable BlockPos lastReachedPos) {
        // Only a player with no commission at all gets the empty packet; suspended and ended
        // commissions still report their status.
        GuardStore store = store(server);
        GuardCommission commission = store == null ? null : store.commission(player.getUUID());
        if (commission == null) {
            return GuardStatusS2CPacket.empty();
        }
        // Owed amounts are summed across every reward and every currency into a single number.
        long owed = 0;
        for (GuardReward reward : store.rewardsFor(player.getUUID())) {
            owed += reward.owed();
        }
        GuardTask task = currentTask(player).orElse(null);
        long now = player.level().getGameTime();
        // A task held while off duty is left out of the HUD.
        boolean hasTask = task != null && commission.onDuty();
        // Remaining ticks clamp at zero once the expiry has passed.
        long remaining = hasTask ? Math.max(0, task.expiresAt() - now) : 0;
        // Resolve the describe() component to plain text so the client HUD can
        // display it without needing a server-side entity name.
        String summary = hasTask ? describe(server, task).getString() : "";
        return new GuardStatusS2CPacket(
                true,
                commission.status().name().toLowerCase(java.util.Locale.ROOT),
                commission.onDuty(),
                commission.villageName(),
                commission.rank().translationKey(),
                commission.completedTasks(),
                owed,
                hasTask,
                hasTask ? task.shortId() : "",
                hasTask ? task.kind().id() : "",
                hasTask ? task.dimension() : commission.dimension(),
                summary,
                remaining,
                hasTask ? task.progress() : 0,
                hasTask ? task.waypoints() : List.of(),
                hasTask ? task.waypointLabels() : List.of(),
                pingTicks,
                lastReachedPos);
    }

    /** Full guard status lines: commission, rank and pay, duty rules, task, and owed rewards. */
    public static List<Component> statusLines(ServerPlayer player) {
        List<Component> lines = new ArrayList<>();
        GuardStore store = store(player.getServer());
        GuardCommission commission = store == null ? null : store.commission(player.getUUID());
        if (commission == null) {
            lines.add(Component.translatable("mcacrime.guard.status.none"));
            return lines;
        }
        lines.add(Component.translatable("mcacrime.guard.status.line",
                commission.villageName(),
                Component.translatable("mcacrime.guard.status." + commission.status().name().toLowerCase(java.util.Locale.ROOT)),
                Component.translatable(commission.onDuty() ? "mcacrime.help.state.on" : "mcacrime.help.state.off")));
        // payRateText shows one figure when all five task rates match, otherwise the lowest and
        // highest.
        lines.add(Component.translatable("mcacrime.guard.status.rank",
                Component.translatable(commission.rank().translationKey()),
                commission.completedTasks(), payRateText()).withStyle(ChatFormatting.GRAY));
        // Duty-state rules line
        lines.add((commission.onDuty()
                ? Component.translatable("mcacrime.guard.rules.on_duty")
                : Component.translatable("mcacrime.guard.rules.off_duty"))
                .withStyle(ChatFormatting.DARK_GRAY));
        // The reason line is shown only for a non-active commission that stored one.
        if (!commission.reason().isEmpty() && !commission.active()) {
            lines.add(Component.translatable(commission.reason()).withStyle(ChatFormatting.GRAY));
        }
        currentTask(player).ifPresent(task -> {
            lines.add(Component.translatable("mcacrime.guard.status.task",
                    describe(player.getServer(), task)).withStyle(ChatFormatting.AQUA));
            if (task.kind() == GuardTask.Kind.PATROL) {
                appendPatrolWaypointLines(lines, player, task);
            }
        });
        // Unsettled amounts are grouped per currency in first-seen order; a stored id that no
        // longer resolves is grouped under its parsed form, and an unparsable one is dropped.
        java.util.Map<ResourceLocation, Long> owedByCurrency = new java.util.LinkedHashMap<>();
        for (GuardReward reward : store.rewardsFor(player.getUUID())) {
            if (reward.settled()) {
                continue;
            }
            Currency resolved = rewardCurrency(reward);
            ResourceLocation cid = resolved != null ? resolved.id()
                    : (reward.currency().isEmpty() ? Currencies.active().id()
                    : ResourceLocation.tryParse(reward.currency()));
            if (cid != null) {
                owedByCurrency.merge(cid, reward.owed(), Long::sum);
            }
        }
        owedByCurrency.forEach((cid, amt) -> {
            if (amt > 0) {
                // A group whose currency is not registered any more is formatted with the active
                // currency.
                Currency c = Currencies.byId(cid).orElse(Currencies.active());
                lines.add(Component.translatable("mcacrime.guard.owed", c.format(amt)));
            }
        });
        return lines;
    }

    /**
     * Compact guard status for a combined crime status view: commission state
     * and current task only.
     */
    public static List<Component> crimeStatusLines(ServerPlayer player) {
        // Non-officers get an empty list, so the combined view adds nothing for them.
        List<Component> lines = new ArrayList<>();
        GuardStore store = store(player.getServer());
        GuardCommission commission = store == null ? null : store.commission(player.getUUID());
        if (commission == null) {
            return lines;
        }
        lines.add(Component.translatable("mcacrime.guard.status.line",
                commission.villageName(),
                Component.translatable("mcacrime.guard.status." + commission.status().name().toLowerCase(java.util.Locale.ROOT)),
                Component.translatable(commission.onDuty()
                        ? "mcacrime.help.state.on" : "mcacrime.help.state.off")));
        currentTask(player).ifPresent(task -> {
            lines.add(Component.translatable("mcacrime.guard.status.task",
                    describe(player.getServer(), task)).withStyle(ChatFormatting.AQUA));
            if (task.kind() == GuardTask.Kind.PATROL) {
                appendPatrolWaypointLines(lines, player, task);
            }
        });
        return lines;
    }

    /** Append per-waypoint lines (done/next/pending) for the active patrol. */
    private static void appendPatrolWaypointLines(List<Component> lines, ServerPlayer player, GuardTask task) {
        // Outside the patrol's dimension a distance and direction would mean nothing, so those
        // lines show the dimension path instead.
        final boolean sameDim = player.level().dimension().location().equals(task.dimension());
        final List<BlockPos> pts = task.waypoints();
        for (int i = 0; i < pts.size(); i++) {
            BlockPos pos = pts.get(i);
            String label = formatWaypointLabel(task, i);
            // Example: progress 2 on a four-point route marks points 1 and 2 done in green, point
            // 3 next in gold and point 4 pending in gray.
            String stateKey = i < task.progress() ? "mcacrime.guard.patrol.wp.done"
                    : (i == task.progress() ? "mcacrime.guard.patrol.wp.next"
                    : "mcacrime.guard.patrol.wp.pending");
            ChatFormatting color = i < task.progress() ? ChatFormatting.GREEN
                    : (i == task.progress() ? ChatFormatting.GOLD : ChatFormatting.GRAY);
            if (sameDim) {
                int dist = horizontalDistance(player.blockPosition(), pos);
                String dir = PatrolPointFinder.cardinalDirection(player.blockPosition(), pos);
                lines.add(Component.translatable("mcacrime.guard.patrol.wp_line",
                        Component.translatable(stateKey), i + 1, label,
                        pos.getX(), pos.getY(), pos.getZ(), dir, dist).withStyle(color));
            } else {
                lines.add(Component.translatable("mcacrime.guard.patrol.wp_line_dim",
                        Component.translatable(stateKey), i + 1, label,
                        pos.getX(), pos.getY(), pos.getZ(), task.dimension().getPath())
                        .withStyle(color));
            }
        }
        // Compact actions hint for the patrol commands
        lines.add(Component.translatable("mcacrime.guard.patrol.actions_hint")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /** Pay-rate summary line: single value when uniform, range when mixed. */
    private static Component payRateText() {
        Currency currency = Currencies.active();
        try {
            McaCrimeConfig.Common c = McaCrimeConfig.COMMON;
            int patrol = c.guardRewardPatrol.get();
            int handover = c.guardRewardHandover.get();
            int recovery = c.guardRewardRecovery.get();
            int rescue = c.guardRewardRescue.get();
            int investigation = c.guardRewardInvestigation.get();
            // Example: all five rates equal to 5 give a single formatted 5; rates ranging from 2
            // to 8 give the pay_range line.
            int min = Math.min(patrol, Math.min(handover, Math.min(recovery, Math.min(rescue, investigation))));
            int max = Math.max(patrol, Math.max(handover, Math.max(recovery, Math.max(rescue, investigation))));
            if (min == max) {
                return currency.format(min);
            }
            return Component.translatable("mcacrime.guard.pay_range", currency.format(min), currency.format(max));
        } catch (IllegalStateException notLoaded) {
            // Before config loads a fixed range is shown, formatted in the active currency.
            return Component.translatable("mcacrime.guard.pay_range", currency.format(2), currency.format(8));
        }
    }

    /** Stored waypoint label, or a numbered fallback when it has none. */
    static String formatWaypointLabel(GuardTask task, int index) {
        // Example: index 0 with no stored label reads Point #1.
        String label = task.labelAt(index);
        return label.isEmpty() ? "Point #" + (index + 1) : label;
    }

    /** Horizontal block distance rounded to nearest integer. */
    static int horizontalDistance(BlockPos from, BlockPos to) {
        // Y is ignored. Example: from 0,0 to 3,4 gives sqrt(25) = 5.
        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        return (int) Math.round(Math.sqrt(dx * dx + dz * dz));
    }

    /** Best-effort display name: online player, loaded entity, or a placeholder. */
    static Component name(MinecraftServer server, ResourceLocation dimension, UUID id) {
        // Online players are found in any level first; other entities only in the given dimension
        // and only while loaded.
        ServerPlayer player = server.getPlayerList().getPlayer(id);
        if (player != null) {
            return player.getDisplayName();
        }
        ServerLevel level = JailService.resolveLevel(server, dimension);
        Entity entity = level == null ? null : level.getEntity(id);
        return entity != null ? entity.getDisplayName()
                : Component.translatable("mcacrime.guard.someone");
    }

    static String reasonKey(GuardCommission commission) {
        // Falls back to an unknown-reason key so join's suspended message always has something to
        // translate.
        return commission.reason().isEmpty() ? "mcacrime.guard.reason.unknown" : commission.reason();
    }

    /** An available responder whose home village is the given one. */
    static boolean recruits(LivingEntity entity, int villageId) {
        // A guard must be an available responder per EntitySelectors and have this village as
        // home; a missing home id reads as -1.
        return EntitySelectors.isAvailableResponder(entity)
                && McaCompat.getHomeVillageId(entity).orElse(-1) == villageId;
    }

    /** The nearest recruiting guard of the village within {@code radius}, or {@code null}. */
    static @Nullable LivingEntity nearestGuard(ServerLevel level, Vec3 at, int villageId, double radius) {
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        // The box grows from a zero-size box at the point, so candidates lie within radius on each
        // axis; the closest by squared distance wins, and ties keep the first found.
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(radius),
                entity -> entity.isAlive() && recruits(entity, villageId))) {
            double distance = candidate.distanceToSqr(at);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Ceiling on live tasks per village in refresh; 8 before config loads.
     */
    static int maxOpenTasks() {
        try {
            return McaCrimeConfig.COMMON.guardMaxOpenTasksPerVillage.get();
        } catch (IllegalStateException notLoaded) {
            return 8;
        }
    }

    /**
     * Lifetime in ticks of each posted task, used by refresh and rerollPatrol.
     */
    static long taskExpiryTicks() {
        try {
            return McaCrimeConfig.COMMON.guardTaskExpiryTicks.get();
        } catch (IllegalStateException notLoaded) {
            return 48000;
        }
    }

    /**
     * Minimum gap in ticks between paid patrol completions for one officer.
     */
    static long patrolCooldownTicks() {
        try {
            return McaCrimeConfig.COMMON.guardPatrolCooldownTicks.get();
        } catch (IllegalStateException notLoaded) {
            return 12000;
        }
    }

    /**
     * Requested waypoints per route; the finder may deliver fewer.
     */
    static int patrolWaypoints() {
        try {
            return McaCrimeConfig.COMMON.guardPatrolWaypoints.get();
        } catch (IllegalStateException notLoaded) {
            return 4;
        }
    }

    /**
     * Thin wrapper that logs at info level through the mod logger.
     */
    static void log(String message, Object... args) {
        McaCrime.LOGGER.info(message, args);
    }
}
