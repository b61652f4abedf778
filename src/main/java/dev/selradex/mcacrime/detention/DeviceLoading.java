/*
 * Handles a player's request to load someone into a detention device and reports each refusal as a
 * translated action-bar message. request clears the thread-local subject name and then runs decide.
 * decide picks a led subject over anyone standing at the device and routes the case to loadLed or
 * loadStanding. Both paths check eligibility, then close, which asks for confirmation before
 * teleporting the subject and closing the device. Led mobs that are not yet at the spot are
 * recorded in WALKS, and the server calls tick once per pass to end or keep each walk; PENDING
 * holds one two-step confirmation per actor.
 */
package dev.selradex.mcacrime.detention;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.guard.GuardAuthority;
import dev.selradex.mcacrime.restraint.RestraintService;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;
import dev.selradex.mcacrime.tether.TetherRecord;
import dev.selradex.mcacrime.tether.TetherService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Decides whether and how a subject is loaded into a detention device: a led subject is
 * preferred over whoever stands at the device, led mobs are walked to the standing spot,
 * and every refusal names its reason.
 */
public final class DeviceLoading {

    /** Vertical window, in blocks, relative to the standing spot. */
    static final double BELOW = 0.05;
    /**
     * Used both as the top of the vertical window and as the horizontal tolerance when scanning
     * for whoever is standing at the device. With standing y = 64.0, a subject at y = 64.5 is on
     * the same floor but one at y = 64.7 is not.
     */
    static final double ABOVE = 0.6;

    /**
     * Horizontal closeness for a subject to count as arrived. Players, who cannot be
     * walked, are accepted from a slightly wider reach.
     */
    static final double ARRIVED = 0.45;
    /**
     * Compared against a squared horizontal distance, so a player counts as aligned when within 1
     * block of the standing spot (1.0 squared is still 1.0).
     */
    static final double PLAYER_ALIGN = 1.0;

    /** How long, in ticks, a confirmation prompt stays honoured before the same command re-asks. */
    static final long CONFIRM_TICKS = 60L;

    /** Every reason a load is refused. */
    public enum Refusal {
        /**
         * Means success: nothing refused the load.
         */
        NONE,
        /** Nobody is at the standing spot. */
        NOBODY,
        /** More than one candidate is at the standing spot. */
        AMBIGUOUS,
        /** Beyond the load radius or in another level. */
        TOO_FAR,
        /** Within reach horizontally, but on another floor. */
        OTHER_FLOOR,
        /** Something solid lies between the subject and the standing spot. */
        BLOCKED,
        /** Not led by the actor any more, or not a kind of thing we load. */
        NOT_ELIGIBLE,
        /** The store already knows them detained. */
        ALREADY_DETAINED,
        /** The device is not ready, or another subject is walking to it. */
        BUSY,
        /** Several led subjects; the actor must pick one. */
        CHOOSE,
        /** The first command asked; repeating it confirms. */
        CONFIRM_SELF,
        /**
         * Capturing someone not in custody without authority to detain them; it is confirmed the
         * same way as CONFIRM_SELF.
         */
        CONFIRM_CAPTURE,
        /** On its way; the outcome is reported when the walk ends. */
        WALKING,
        /**
         * The walk ran past its deadline before the mob arrived.
         */
        TIMEOUT,
        /**
         * The navigation could not start or restart a path to the standing spot.
         */
        NO_PATH,
        /**
         * The device stopped being ready, or its generation differs from the one recorded when the
         * walk began.
         */
        DEVICE_CHANGED,
        /** Server mutations are disabled. */
        READ_ONLY;

        /**
         * Lower-cased with Locale.ROOT so the key does not depend on the server's default locale;
         * CONFIRM_SELF, for example, maps to "mcacrime.device.load.confirm_self".
         */
        public String messageKey() { return "mcacrime.device.load." + name().toLowerCase(java.util.Locale.ROOT); }
    }

    /** What a device has to report. */
    public interface Device {
        /**
         * Block position that identifies the device in walks, pending confirmations, feedback and
         * the click command.
         */
        BlockPos pos();

        /** Where a loaded subject stands. */
        Vec3 standing();
        /** Changes whenever the device's operating state does. */
        long generation(Level level);

        /**
         * Checked before every load and on every walk tick; a device that is not ready refuses
         * with BUSY, or ends a walk with DEVICE_CHANGED.
         */
        boolean ready(Level level);

        /** Closes the device on the subject; false if it could not. */
        boolean close(Level level, LivingEntity subject, @Nullable ServerPlayer actor);

        /**
         * Translation key used as the first argument of every message about this device.
         */
        String nameKey();
    }

    /**
     * A mob being walked to a device: the actor who started it, the dimension and device, the
     * device generation at the start, and the game tick after which the walk times out.
     */
    private record Walk(UUID actor, UUID subject, ResourceLocation dimension, Device device, long generation, long deadline) {}

    /**
     * An open confirmation prompt: which kind was asked, for which device, dimension and subject,
     * and the last game tick on which repeating the request still confirms it.
     */
    private record Pending(Refusal kind, ResourceLocation dimension, BlockPos device, UUID subject, long until) {}

    /**
     * Keyed by subject uuid, so starting a new walk for the same subject replaces the old one. It
     * is read and pruned by tick.
     */
    private static final Map<UUID, Walk> WALKS = new ConcurrentHashMap<>();
    /**
     * Keyed by actor uuid, so each actor has at most one open prompt. decide removes it on every
     * request, which makes it a one-shot token.
     */
    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();

    private DeviceLoading() {}

    /** Whether the subject is at the standing spot: close horizontally, same floor, clear air. */
    public static boolean atSpot(Level level, Vec3 standing, LivingEntity subject, double horizontal) {
        Vec3 at = subject.position();
        double dx = standing.x - at.x;
        double dz = standing.z - at.z;
        if (dx * dx + dz * dz > horizontal * horizontal) return false;
        if (!sameFloor(standing, at)) return false;
        return clear(level, standing, subject);
    }

    /** Whether {@code at} lies within the vertical window around the standing spot. */
    public static boolean sameFloor(Vec3 standing, Vec3 at) {
        double dy = at.y - standing.y;
        return dy >= -BELOW && dy <= ABOVE;
    }

    /** Straight-line: nothing solid between the standing spot and the subject's torso. */
    public static boolean clear(Level level, Vec3 standing, Entity subject) {
        Vec3 from = subject.position().add(0, Math.min(1.0, subject.getBbHeight() * 0.5), 0);
        Vec3 to = standing.add(0, 0.5, 0);
        if (from.distanceToSqr(to) < 1.0e-6) return true;
        HitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, subject));
        return hit.getType() == HitResult.Type.MISS;
    }

    // --------------------------------------------------------------------------------

    /**
     * Handles a load request and tells the actor why it was refused, except for
     * {@code WALKING} and {@code CHOOSE}, which report themselves.
     */
    public static Refusal request(ServerLevel level, Device device, ServerPlayer actor, @Nullable UUID pinned) {
        // Cleared first so that a name left over from an earlier request on this thread never
        // appears in this refusal.
        LAST_SUBJECT.remove();
        Refusal refusal = decide(level, device, actor, pinned);
        // A successful load says nothing here, and WALKING and CHOOSE have already sent their own
        // messages.
        if (refusal != Refusal.NONE && refusal != Refusal.WALKING && refusal != Refusal.CHOOSE) {
            DeviceFeedback.say(actor, device.pos(), message(refusal, device, LAST_SUBJECT.get()));
        }
        // Cleared again so the name does not outlive the request.
        LAST_SUBJECT.remove();
        return refusal;
    }

    /** The subject of the current request, for the refusal message to name them. */
    private static final ThreadLocal<Component> LAST_SUBJECT = new ThreadLocal<>();

    private static Refusal decide(ServerLevel level, Device device, ServerPlayer actor, @Nullable UUID pinned) {
        MinecraftServer server = level.getServer();
        if (!ServerMutationGate.allows(server)) return Refusal.READ_ONLY;
        // The device's own readiness is checked before anything is looked up, so a busy device
        // refuses without touching tethers or confirmations.
        if (!device.ready(level)) return Refusal.BUSY;
        // A load already walking toward THIS device loads nothing else into it.
        if (walkingTo(level, device.pos())) return Refusal.BUSY;

        CrimeWorldData data = CrimeWorldData.get(server);
        long now = level.getGameTime();
        // Removed unconditionally: a prompt survives only into the very next request. It is then
        // dropped unless that request is on time, for the same device position and in the same
        // dimension.
        Pending pending = PENDING.remove(actor.getUUID());
        // Example: a prompt stored at tick 500 has until = 560; repeating the request at tick 560
        // keeps it, while at tick 561 it is discarded and confirmation asks again.
        if (pending != null && (pending.until < now
                || !pending.device.equals(device.pos())
                || !pending.dimension.equals(level.dimension().location()))) pending = null;

        // Led subjects take precedence over whoever is standing at the spot.
        List<LivingEntity> led = ledBy(level, data, actor);
        LivingEntity target = null;
        if (pinned != null) {
            // A pinned uuid comes from the clickable choice list, and it is honoured only if that
            // entity is still led by the actor.
            target = led.stream().filter(e -> e.getUUID().equals(pinned)).findFirst().orElse(null);
            if (target == null) return Refusal.NOT_ELIGIBLE; // no longer led by the actor
        } else if (led.size() > 1) {
            offerChoice(level, device, actor, led);
            return Refusal.CHOOSE;
        } else if (led.size() == 1) {
            target = led.get(0);
        }

        // With no led subject, the load falls back to whoever is standing at the device.
        if (target != null) return loadLed(level, data, device, actor, target, pending);
        return loadStanding(level, data, device, actor, pending);
    }

    /** Everyone whose leash names this actor, nearest first (tie-broken by uuid). */
    static List<LivingEntity> ledBy(ServerLevel level, CrimeWorldData data, ServerPlayer actor) {
        List<LivingEntity> out = new ArrayList<>();
        // Suspended tethers are skipped. The contains check keeps an entity once even if several
        // tethers name it.
        for (TetherRecord tether : TetherService.index(data).forHolder(actor.getUUID())) {
            if (tether.suspended()) continue;
            Entity entity = level.getEntity(tether.subject());
            if (entity instanceof LivingEntity living && living.isAlive() && !out.contains(living)) out.add(living);
        }
        // Sorted nearest to the actor first, with ties ordered by uuid so the order is stable from
        // one request to the next. The single-led case and the six-entry choice list both rely on
        // this order.
        out.sort(java.util.Comparator.comparingDouble((LivingEntity e) -> e.distanceToSqr(actor))
                .thenComparing(Entity::getUUID));
        return out;
    }

    private static Refusal loadLed(ServerLevel level, CrimeWorldData data, Device device, ServerPlayer actor,
                                   LivingEntity subject, @Nullable Pending pending) {
        // Recorded before the checks so that any refusal message can name this subject.
        LAST_SUBJECT.set(subject.getDisplayName());
        Refusal eligible = eligibility(level, data, device, subject);
        if (eligible != Refusal.NONE) return eligible;

        Vec3 standing = device.standing();
        // A subject already within 0.45 blocks, on the same floor and with a clear line loads at
        // once.
        if (atSpot(level, standing, subject, ARRIVED)) return close(level, data, device, actor, subject, pending);
        // Players cannot be walked, so they are judged where they stand. A player fails unless
        // they are within 1 block, on the device's floor and clear, and unless their bounding box,
        // moved onto the spot, collides with nothing.
        if (subject instanceof ServerPlayer player) {
            // Players cannot be pathed; accept them only if nearly aligned and the snap fits.
            if (horizontal(standing, player.position()) <= PLAYER_ALIGN
                    && sameFloor(standing, player.position())
                    && clear(level, standing, player)
                    && level.noCollision(player, player.getBoundingBox().move(standing.subtract(player.position())))) {
                return close(level, data, device, actor, subject, pending);
            }
            return Refusal.TOO_FAR;
        }
        if (subject instanceof Mob mob) {
            // Confirmation is asked before the walk starts. On arrival step closes the device
            // directly, so the prompt is not repeated then.
            Refusal confirm = confirmation(level, data, device, actor, subject, pending);
            if (confirm != Refusal.NONE) return confirm;
            // 0.7 is the speed modifier passed to the mob's navigation; a false return means no
            // path could be started.
            boolean started = mob.getNavigation().moveTo(standing.x, standing.y, standing.z, 0.7);
            if (!started) return Refusal.NO_PATH;
            // The deadline is the current game time plus the configured timeout. With the default
            // of 100 ticks, a walk started at tick 1000 times out at tick 1101.
            WALKS.put(subject.getUUID(), new Walk(actor.getUUID(), subject.getUUID(), level.dimension().location(),
                    device, device.generation(level), level.getGameTime() + timeoutTicks()));
            DeviceFeedback.say(actor, device.pos(), message(Refusal.WALKING, device, subject.getDisplayName()));
            return Refusal.WALKING;
        }
        // A living entity that is neither a player nor a mob, and is not already at the spot,
        // cannot be moved there.
        return Refusal.TOO_FAR;
    }

    private static Refusal loadStanding(ServerLevel level, CrimeWorldData data, Device device, ServerPlayer actor,
                                        @Nullable Pending pending) {
        Vec3 standing = device.standing();
        // A search box from one block below to two blocks above the spot and one block either
        // side. It only gathers candidates; atSpot then applies the real test with a 0.6-block
        // horizontal reach.
        AABB box = new AABB(standing.x - 1, standing.y - 1, standing.z - 1,
                standing.x + 1, standing.y + 2, standing.z + 1);
        List<LivingEntity> here = new ArrayList<>();
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, box, RestraintService::restrainable)) {
            if (!candidate.isAlive() || candidate.isSpectator()) continue;
            if (atSpot(level, standing, candidate, ABOVE)) here.add(candidate);
        }
        if (here.isEmpty()) return Refusal.NOBODY;
        // Two or more restrainable entities at the spot make the choice ambiguous, so nothing is
        // loaded rather than picking one.
        if (here.size() > 1) return Refusal.AMBIGUOUS;
        LivingEntity subject = here.get(0);
        LAST_SUBJECT.set(subject.getDisplayName());
        Refusal eligible = eligibility(level, data, device, subject);
        if (eligible != Refusal.NONE) return eligible;
        return close(level, data, device, actor, subject, pending);
    }

    private static Refusal eligibility(ServerLevel level, CrimeWorldData data, Device device, LivingEntity subject) {
        // The order of checks decides which refusal is reported: kind and permission first, then
        // level, then existing detention, then distance, floor and line of sight.
        if (!subject.isAlive() || !RestraintService.restrainable(subject)
                || !RestraintService.hostileTargetPermitted(subject)) return Refusal.NOT_ELIGIBLE;
        if (subject.level() != level) return Refusal.TOO_FAR;
        if (DetentionService.forSubject(data, subject.getUUID()).isPresent()) return Refusal.ALREADY_DETAINED;
        // Within the load radius, on the device's floor (judged by the ground under the
        // subject), and with a clear line to the standing spot.
        Vec3 standing = device.standing();
        double radius = radius();
        // Both sides are squared; with the default radius of 4, a subject 4.1 blocks away
        // horizontally is TOO_FAR.
        if (horizontal(standing, subject.position()) > radius * radius) return Refusal.TOO_FAR;
        // The subject must be within 1.5 blocks vertically, and the ground found under them must
        // also fall inside the narrow window. A subject jumping on the right floor therefore
        // passes, while one standing a floor above does not.
        if (Math.abs(subject.getY() - standing.y) > 1.5 || !sameFloor(standing, groundUnder(level, subject)))
            return Refusal.OTHER_FLOOR;
        if (!clear(level, standing, subject)) return Refusal.BLOCKED;
        return Refusal.NONE;
    }

    /**
     * The floor a subject stands on: their position when grounded, otherwise the first
     * solid block found up to three blocks below them.
     */
    private static Vec3 groundUnder(Level level, LivingEntity subject) {
        // Grounded subjects are judged by their own position, with no block search.
        if (subject.onGround()) return subject.position();
        BlockPos below = subject.blockPosition();
        // Walks down while the block under the current position has no collision shape, for at
        // most three steps. Example: airborne at y = 66.3 over a solid block at y = 64, the search
        // stops at y = 65, the top of that block. If nothing solid is found, the result is three
        // blocks down.
        for (int i = 0; i < 3 && level.getBlockState(below.below()).getCollisionShape(level, below.below()).isEmpty(); i++) {
            below = below.below();
        }
        // Only the height is replaced; x and z stay the subject's own.
        return new Vec3(subject.getX(), below.getY(), subject.getZ());
    }

    /**
     * Loading yourself, or capturing someone not in custody whom you have no authority to
     * detain, must be confirmed by repeating the request within {@link #CONFIRM_TICKS}.
     */
    private static Refusal confirmation(ServerLevel level, CrimeWorldData data, Device device,
                                        ServerPlayer actor, LivingEntity subject, @Nullable Pending pending) {
        Refusal needed;
        if (subject == actor) {
            needed = Refusal.CONFIRM_SELF;
        } else if (data.getCustody(subject.getUUID()) != null || GuardAuthority.mayDetain(actor, subject)) {
            return Refusal.NONE;
        } else {
            needed = Refusal.CONFIRM_CAPTURE;
        }
        // A new prompt is stored, and this request refused, unless the carried-over prompt is of
        // the same kind and for the same subject. Repeating the request within 60 ticks then
        // passes.
        if (pending == null || pending.kind != needed || !pending.subject.equals(subject.getUUID())) {
            PENDING.put(actor.getUUID(), new Pending(needed, level.dimension().location(), device.pos(),
                    subject.getUUID(), level.getGameTime() + CONFIRM_TICKS));
            return needed;
        }
        return Refusal.NONE;
    }

    private static Refusal close(ServerLevel level, CrimeWorldData data, Device device, ServerPlayer actor,
                                 LivingEntity subject, @Nullable Pending pending) {
        Refusal confirm = confirmation(level, data, device, actor, subject, pending);
        if (confirm != Refusal.NONE) return confirm;
        Vec3 standing = device.standing();
        // The subject is teleported only if they are more than 0.01 blocks from the spot (1.0e-4
        // is the squared distance).
        if (subject.position().distanceToSqr(standing) > 1.0e-4) subject.teleportTo(standing.x, standing.y, standing.z);
        // A device that fails to close is reported as BUSY.
        return device.close(level, subject, actor) ? Refusal.NONE : Refusal.BUSY;
    }

    /** Sends a clickable list of up to six led subjects, each running the load command for that uuid. */
    private static void offerChoice(ServerLevel level, Device device, ServerPlayer actor, List<LivingEntity> led) {
        MutableComponent line = Component.translatable(Refusal.CHOOSE.messageKey(), Component.translatable(device.nameKey()))
                .withStyle(ChatFormatting.GOLD);
        BlockPos pos = device.pos();
        // At most the six nearest led subjects are offered. Each entry runs the load command with
        // the device coordinates and the subject's uuid, which returns to decide as the pinned
        // subject.
        for (LivingEntity subject : led.subList(0, Math.min(6, led.size()))) {
            String command = "/crime device load " + pos.getX() + " " + pos.getY() + " " + pos.getZ()
                    + " " + subject.getUUID();
            line.append(Component.literal(" ")).append(Component.literal("[").append(subject.getDisplayName()).append("]")
                    .withStyle(Style.EMPTY.withColor(ChatFormatting.AQUA).withUnderlined(true)
                            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                    Component.translatable("mcacrime.device.load.choose.hover", subject.getDisplayName())))));
        }
        actor.sendSystemMessage(line);
    }

    static Component message(Refusal refusal, Device device, @Nullable Component subject) {
        // The arguments are the device name, the subject (or a generic "them" when none was
        // recorded) and the radius rounded to whole blocks, such as "4" for 4.0.
        return Component.translatable(refusal.messageKey(), Component.translatable(device.nameKey()),
                subject == null ? Component.translatable("mcacrime.device.load.them") : subject,
                String.format(java.util.Locale.ROOT, "%.0f", radius()));
    }

    // --------------------------------------------------------------------------------
    // Walking subjects in.

    /** Whether the subject is currently being walked to a device. */
    public static boolean inProgress(@Nullable UUID subject) { return subject != null && WALKS.containsKey(subject); }

    /**
     * A linear scan over all walks, matching on device position and dimension.
     */
    private static boolean walkingTo(Level level, BlockPos device) {
        ResourceLocation dimension = level.dimension().location();
        for (Walk walk : WALKS.values()) {
            if (walk.device().pos().equals(device) && walk.dimension().equals(dimension)) return true;
        }
        return false;
    }

    /** One pass over every walk, ending those that finished and reporting their outcome. */
    public static void tick(@Nullable MinecraftServer server) {
        if (server == null || WALKS.isEmpty()) return;
        // The values iterator of a ConcurrentHashMap supports remove while iterating, so finished
        // walks are dropped in place.
        Iterator<Walk> it = WALKS.values().iterator();
        while (it.hasNext()) {
            Walk walk = it.next();
            ServerLevel level = DetentionService.levelOf(server, walk.dimension());
            ServerPlayer actor = server.getPlayerList().getPlayer(walk.actor());
            Entity entity = level == null ? null : level.getEntity(walk.subject());
            Refusal outcome = step(level, actor, entity, walk);
            // Walks still under way are kept untouched for the next pass.
            if (outcome == Refusal.WALKING) continue;
            it.remove();
            // Navigation is stopped on every ending, including failures, so the mob does not keep
            // walking toward the device.
            if (entity instanceof Mob mob) mob.getNavigation().stop();
            // Successful loads are not reported here, and failures go only to an actor who is
            // still online.
            if (outcome != Refusal.NONE && actor != null) {
                DeviceFeedback.say(actor, walk.device().pos(), message(outcome, walk.device(),
                        entity == null ? null : entity.getDisplayName()));
            }
        }
    }

    private static Refusal step(@Nullable ServerLevel level, @Nullable ServerPlayer actor, @Nullable Entity entity, Walk walk) {
        // A missing level or offline actor, or a dead, unloaded or non-mob subject, ends the walk
        // as not eligible.
        if (level == null || actor == null || !(entity instanceof Mob mob) || !mob.isAlive()) return Refusal.NOT_ELIGIBLE;
        CrimeWorldData data = CrimeWorldData.get(level.getServer());
        if (!ServerMutationGate.allows(level.getServer())) return Refusal.READ_ONLY;
        // The walk ends once the actor no longer holds the subject's tether.
        Optional<TetherRecord> held = TetherService.forSubject(data, walk.subject()).stream()
                .filter(t -> walk.actor().equals(t.holder())).findFirst();
        if (held.isEmpty()) return Refusal.NOT_ELIGIBLE;
        // Comparing with the generation recorded at the start catches a device whose state changed
        // and back during the walk.
        if (!walk.device().ready(level) || walk.device().generation(level) != walk.generation()) return Refusal.DEVICE_CHANGED;
        if (level.getGameTime() > walk.deadline()) return Refusal.TIMEOUT;
        Vec3 standing = walk.device().standing();
        if (atSpot(level, standing, mob, ARRIVED)) {
            mob.getNavigation().stop();
            // Snap onto the spot only if the mob fits there.
            Vec3 at = mob.position();
            // The snap is skipped when the mob's box would collide at the spot; the device is then
            // closed on the mob where it stands.
            if (at.distanceToSqr(standing) > 1.0e-4
                    && level.noCollision(mob, mob.getBoundingBox().move(standing.subtract(at)))) {
                mob.teleportTo(standing.x, standing.y, standing.z);
            }
            return walk.device().close(level, mob, actor) ? Refusal.NONE : Refusal.BUSY;
        }
        // When the navigation has stopped without arriving, it is restarted. A failed restart ends
        // the walk with NO_PATH.
        if (mob.getNavigation().isDone() && !mob.getNavigation().moveTo(standing.x, standing.y, standing.z, 0.7)) return Refusal.NO_PATH;
        return Refusal.WALKING;
    }

    /** Drops all walks and pending confirmations. */
    public static void clear() { WALKS.clear(); PENDING.clear(); }

    // --------------------------------------------------------------------------------
    // Config, with defaults while it is not loaded.

    public static double radius() { try { return McaCrimeConfig.COMMON.deviceLoadRadiusBlocks.get(); } catch (IllegalStateException ignored) { return 4.0; } }
    /**
     * Falls back to 100 ticks when the config cannot be read; timeouts are counted from the moment
     * a walk begins.
     */
    static int timeoutTicks() { try { return McaCrimeConfig.COMMON.deviceLoadTimeoutTicks.get(); } catch (IllegalStateException ignored) { return 100; } }
    /**
     * Returns the squared horizontal distance, with no square root, so callers must compare it
     * against squared limits.
     */
    private static double horizontal(Vec3 a, Vec3 b) { double dx = a.x - b.x, dz = a.z - b.z; return dx * dx + dz * dz; }
}
