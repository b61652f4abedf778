/*
 * Turns callbacks from the locks provider's lock-picking screen into lock-tampering reports.
 * pinTried records the highest pin index reached for each menu. committed fires once per menu when
 * the lock reads as unlocked and reports a BYPASS. closed removes the session and reports an
 * ATTEMPT only when pins were tried without success. Provider objects are read by reflection on
 * public members, with cached lookups, and every entry point catches all throwables so a failure
 * never reaches the provider's code.
 */
package dev.selradex.mcacrime.locks;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.compat.LocksPickHookStatus;
import dev.selradex.mcacrime.property.PropertyAccess;
import dev.selradex.mcacrime.property.PropertyOwnerKind;
import dev.selradex.mcacrime.property.PropertyPolicy;
import dev.selradex.mcacrime.property.PropertyRegistry;
import dev.selradex.mcacrime.stat.CrimeStats;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.phys.Vec3;

public final class ForeignPickHook {

    public static final String PROVIDER = "locks";
    /**
     * Caps how many positions a lock's box contributes, so ownership lookup never scans an
     * unbounded area.
     */
    static final int MAX_PROTECTED_BLOCKS = 64;

    /**
     * Per-menu state: one operation id shared by every report from this menu, the furthest pin
     * index tried, and a flag that stops a second success report.
     */
    private static final class Session {
        final UUID operation = UUID.randomUUID();
        int maxIndex;
        boolean committed;
    }

    /**
     * Weak keys let a session disappear with its menu if closed never arrives; the wrapper
     * serialises access.
     */
    private static final Map<AbstractContainerMenu, Session> SESSIONS =
            Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Keyed "ClassName#member"; an empty Optional remembers a failed lookup so it is not retried.
     */
    private static final Map<String, Optional<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final Map<String, Optional<Method>> METHODS = new ConcurrentHashMap<>();
    /**
     * Flipped by the first failure so warn logs only once.
     */
    private static final AtomicBoolean WARNED = new AtomicBoolean();

    private ForeignPickHook() {
    }

    public static void pinTried(AbstractContainerMenu menu, Player player, int index) {
        try {
            if (menu == null || !(player instanceof ServerPlayer)) {
                return;
            }
            LocksPickHookStatus.pin();
            // A session starts at maxIndex 0, so pins reaching only index 0 leave nothing for
            // closed to report.
            Session session = SESSIONS.computeIfAbsent(menu, ignored -> new Session());
            session.maxIndex = Math.max(session.maxIndex, index);
        } catch (Throwable t) {
            warn(t);
        }
    }

    public static void committed(@javax.annotation.Nullable Object result,
                                 AbstractContainerMenu menu, Player player,
                                 @javax.annotation.Nullable Object lockable,
                                 @javax.annotation.Nullable Vec3 pos) {
        try {
            // Proceeds only when the lock reports exactly false; a null from a failed reflective
            // read counts as still locked.
            if (menu == null || lockable == null || !(player instanceof ServerPlayer actor)
                    || !Boolean.FALSE.equals(locked(lockable))) {
                return;
            }
            Session session = SESSIONS.computeIfAbsent(menu, ignored -> new Session());
            // Set before reporting, so repeated commit callbacks for one menu give a single stat
            // award and a single BYPASS.
            if (session.committed) {
                return;
            }
            session.committed = true;
            LocksPickHookStatus.commit();
            CrimeStats.award(actor, CrimeStats.SUCCESSFUL_LOCKPICKS);
            judge(actor, menu, lockable, pos, session.operation,
                    LockTamperingService.Stage.BYPASS);
        } catch (Throwable t) {
            warn(t);
        }
    }

    public static void closed(AbstractContainerMenu menu, Player player,
                              @javax.annotation.Nullable Object lockable,
                              @javax.annotation.Nullable Vec3 pos) {
        try {
            if (menu == null || !(player instanceof ServerPlayer actor)) {
                return;
            }
            // Removal ends the session whether or not a report follows, so later pins on the same
            // menu start a new operation id.
            Session session = SESSIONS.remove(menu);
            // An ATTEMPT needs a pin past index 0 and no success; for example, maxIndex 2 without
            // commit reports, and maxIndex 0 does not.
            if (session == null || session.committed || session.maxIndex <= 0 || lockable == null) {
                return;
            }
            LocksPickHookStatus.attempt();
            judge(actor, menu, lockable, pos, session.operation,
                    LockTamperingService.Stage.ATTEMPT);
        } catch (Throwable t) {
            warn(t);
        }
    }

    private static void judge(ServerPlayer actor, AbstractContainerMenu menu, Object lockable,
                              @javax.annotation.Nullable Vec3 pos, UUID operation,
                              LockTamperingService.Stage stage) {
        ServerLevel level = actor.serverLevel();
        // With no position given, the actor's own block stands in.
        BlockPos at = pos != null ? BlockPos.containing(pos) : actor.blockPosition();
        // A name-based UUID of dimension and numeric id, so one lock always maps to the same UUID;
        // a missing or negative id leaves it null.
        int id = intValue(lockable, "id", -1);
        UUID lockId = id < 0 ? null : UUID.nameUUIDFromBytes(
                ("locks:" + level.dimension().location() + ":" + id)
                        .getBytes(StandardCharsets.UTF_8));
        // A missing or negative revision becomes 0.
        long revision = Math.max(0, intValue(menu, "openedRevision", 0));
        Title title = title(level, actor, protectedBlocks(lockable, at), lockable);
        LockTamperingService.Act act = new LockTamperingService.Act(operation, PROVIDER, lockId,
                revision, level.dimension().location(), at, title.owner(), title.known(), stage,
                title.communal(), title.granted());
        // Status receives the stage id joined to the lowercased answer name, whether the answer is
        // criminal, and whether ownership was unknown.
        LockTamperingService.Authorization answer = LockTamperingService.observe(actor, act, null);
        LocksPickHookStatus.judged(stage.id() + ":" + answer.name().toLowerCase(Locale.ROOT),
                answer.criminal(),
                answer == LockTamperingService.Authorization.OWNERSHIP_UNKNOWN);
    }

    /**
     * owner is set only for a player or villager owner; known says ownership was settled, communal
     * marks property that is not personal, and granted says the actor may take from it.
     */
    record Title(@javax.annotation.Nullable UUID owner, boolean known, boolean communal,
                 boolean granted) {
        static final Title UNKNOWN = new Title(null, false, false, false);
        static final Title KNOWN_UNOWNED = new Title(null, true, false, false);
    }

    static Title title(ServerLevel level, ServerPlayer actor, List<BlockPos> blocks) {
        return title(level, actor, blocks, null);
    }

    static Title title(ServerLevel level, ServerPlayer actor, List<BlockPos> blocks,
                       @javax.annotation.Nullable Object lockable) {
        // The first block with a policy decides the title; later blocks are not consulted.
        for (BlockPos block : blocks) {
            Optional<PropertyPolicy> found = PropertyRegistry.policyAt(level, block);
            if (found.isPresent()) {
                return title(found.get(), PropertyAccess.decide(found.get(),
                        PropertyRegistry.actorOf(actor), PropertyAccess.Operation.TAKE));
            }
        }
        // With no policy found, an automatically created lock counts as known and unowned rather
        // than unknown.
        return isAutomaticOrigin(lockable) ? Title.KNOWN_UNOWNED : Title.UNKNOWN;
    }

    private static boolean isAutomaticOrigin(@javax.annotation.Nullable Object lockable) {
        if (lockable == null) {
            return false;
        }
        try {
            Object origin = value(lockable, "origin");
            Method automatic = origin == null ? null : method(origin.getClass(), "isAutomatic");
            Object result = automatic == null ? null : automatic.invoke(origin);
            return Boolean.TRUE.equals(result);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Allowed and denied decisions give the same owner and communal flags and differ only in
     * granted; an unknown decision discards the policy entirely.
     */
    static Title title(PropertyPolicy policy, PropertyAccess.Decision decision) {
        boolean personal = policy.ownerId() != null
                && (policy.ownerKind() == PropertyOwnerKind.PLAYER
                || policy.ownerKind() == PropertyOwnerKind.VILLAGER);
        if (decision.allowed()) {
            return new Title(personal ? policy.ownerId() : null, true, !personal, true);
        }
        if (decision.unknown()) {
            return Title.UNKNOWN;
        }
        return new Title(personal ? policy.ownerId() : null, true, !personal, false);
    }

    /**
     * Reads the lock's bb box and copies its contained positions as immutable values, up to
     * MAX_PROTECTED_BLOCKS. If none were read, the fallback is the sole entry, so the list is
     * never empty.
     */
    static List<BlockPos> protectedBlocks(Object lockable, BlockPos fallback) {
        List<BlockPos> out = new ArrayList<>();
        try {
            Object box = value(lockable, "bb");
            Method contained = box == null ? null : method(box.getClass(), "getContainedPos");
            Object iterable = contained == null ? null : contained.invoke(box);
            if (iterable instanceof Iterable<?> positions) {
                for (Object each : positions) {
                    if (each instanceof BlockPos pos) {
                        out.add(pos.immutable());
                        if (out.size() >= MAX_PROTECTED_BLOCKS) {
                            break;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
            // The fallback below keeps protection active.
        }
        if (out.isEmpty()) {
            out.add(fallback.immutable());
        }
        return out;
    }

    @javax.annotation.Nullable
    static Boolean locked(Object lockable) {
        try {
            Object lock = value(lockable, "lock");
            Method isLocked = lock == null ? null : method(lock.getClass(), "isLocked");
            Object answer = isLocked == null ? null : isLocked.invoke(lock);
            return answer instanceof Boolean b ? b : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    @javax.annotation.Nullable
    private static Object value(Object owner, String name) throws IllegalAccessException {
        Field field = field(owner.getClass(), name);
        return field == null ? null : field.get(owner);
    }

    /**
     * Only a primitive int field is read; another type, absence or failure returns the fallback.
     */
    private static int intValue(Object owner, String name, int fallback) {
        try {
            Field field = field(owner.getClass(), name);
            return field != null && field.getType() == Integer.TYPE ? field.getInt(owner) : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    @javax.annotation.Nullable
    private static Field field(Class<?> type, String name) {
        // getField finds public fields only, including inherited ones.
        return FIELDS.computeIfAbsent(type.getName() + "#" + name, key -> {
            try {
                return Optional.of(type.getField(name));
            } catch (Throwable ignored) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    @javax.annotation.Nullable
    private static Method method(Class<?> type, String name) {
        // getMethod without parameter types finds only public no-argument methods.
        return METHODS.computeIfAbsent(type.getName() + "#" + name, key -> {
            try {
                return Optional.of(type.getMethod(name));
            } catch (Throwable ignored) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    private static void warn(Throwable t) {
        if (WARNED.compareAndSet(false, true)) {
            McaCrime.LOGGER.warn("MCA: Crime - the Locks Reforged pick hook failed once and is now silent; Locks Reforged itself is unaffected.", t);
        }
    }

    /**
     * Drops every open session, so a later closed for those menus reports nothing.
     */
    public static void clear() {
        SESSIONS.clear();
    }
}
