/*
 * Right-click handling shared by every lock holder, and the key-ring capacity rule: how many keys
 * one ring holds. The held item decides: a padlock fits a lock to a holder that has none (its
 * owner is the player, and it starts open); a blank key is cut for the lock by its owner; a cut key
 * or a key ring that opens the lock locks or unlocks it; a lockpick works a locked lock one pin per
 * click. A slip drops the pins (and breaks the pick where the outcome is destructive); with every
 * pin set the lock opens and the tampering law judges the pick. Starting on another lock abandons
 * the last pick. Any other item passes, so the holder goes on with its own use.
 */
package dev.selradex.mcacrime.locks;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.lockpick.LockpickSession;
import dev.selradex.mcacrime.lockpick.LockpickTarget;
import dev.selradex.mcacrime.stat.CrimeStats;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Lock interactions and their limits.
 */
public final class LockInteractions {

    /** Keys one ring holds; within 0..{@link KeyRingBindings#MAX_CAPACITY}. */
    private static final int KEYS_PER_RING = 16;

    private static final ResourceLocation PADLOCK = McaCrime.id("padlock");
    private static final ResourceLocation KEY = McaCrime.id("key");
    private static final ResourceLocation KEY_RING = McaCrime.id("key_ring");
    private static final ResourceLocation LOCKPICK = McaCrime.id("lockpick");

    /** The pick each player is working, by player. */
    private static final Map<UUID, LockpickSession> PICKS = new ConcurrentHashMap<>();

    private LockInteractions() {
    }

    public static int maxKeysPerRing() {
        return KEYS_PER_RING;
    }

    /** Works the holder's lock with the held item; PASS when the item is no lock tool. */
    public static InteractionResult interact(ServerPlayer player, Level level, ItemStack held, LockHolder holder,
            BlockPos pos) {
        CrimeWorldData data = LockService.data(level);
        ResourceLocation item = BuiltInRegistries.ITEM.getKey(held.getItem());
        if (data == null || held.isEmpty() || item == null) {
            return InteractionResult.PASS;
        }
        LockRecord lock = holder.lockId().flatMap(id -> LockService.get(data, id)).orElse(null);
        if (item.equals(PADLOCK)) {
            return fit(player, data, held, holder);
        }
        if (lock == null) {
            return InteractionResult.PASS;
        }
        if (item.equals(KEY)) {
            KeyBinding key = KeyBinding.read(held).orElse(null);
            return key == null ? cut(player, held, lock) : toggle(player, data, lock, LockAccess.opens(lock, key));
        }
        if (item.equals(KEY_RING)) {
            return toggle(player, data, lock, KeyRingBindings.opening(held, lock).isPresent());
        }
        if (item.equals(LOCKPICK)) {
            return pick(player, level, data, held, lock, holder, pos);
        }
        return InteractionResult.PASS;
    }

    private static InteractionResult fit(ServerPlayer player, CrimeWorldData data, ItemStack padlock, LockHolder holder) {
        if (!holder.bindable()) {
            return say(player, "mcacrime.lock.has_lock");
        }
        LockRecord lock = LockService.create(data, holder.lockTarget(), player.getUUID()).orElse(null);
        if (lock == null || !holder.bindLock(lock.lockId())) {
            LockService.detach(data, lock == null ? null : lock.lockId());
            return say(player, "mcacrime.lock.has_lock");
        }
        LockService.setLocked(data, lock.lockId(), false);
        if (!player.getAbilities().instabuild) {
            padlock.shrink(1);
        }
        return say(player, "mcacrime.lock.fitted");
    }

    private static InteractionResult cut(ServerPlayer player, ItemStack blank, LockRecord lock) {
        if (!player.getUUID().equals(lock.owner())) {
            return say(player, "mcacrime.lock.not_yours");
        }
        ItemStack key = blank.split(1);
        new KeyBinding(lock.lockId(), lock.bindingRevision()).write(key);
        if (!player.getInventory().add(key)) {
            player.drop(key, false);
        }
        return say(player, "mcacrime.lock.key_cut");
    }

    private static InteractionResult toggle(ServerPlayer player, CrimeWorldData data, LockRecord lock, boolean fits) {
        if (!fits) {
            return say(player, "mcacrime.lock.wrong_key");
        }
        LockService.setLocked(data, lock.lockId(), !lock.locked());
        return say(player, lock.locked() ? "mcacrime.lock.unlocked" : "mcacrime.lock.locked_now");
    }

    private static InteractionResult pick(ServerPlayer player, Level level, CrimeWorldData data, ItemStack pick,
            LockRecord lock, LockHolder holder, BlockPos pos) {
        if (!McaCrimeConfig.COMMON.enableLockpicking.get()) {
            return say(player, "mcacrime.lockpick.disabled");
        }
        if (!lock.locked()) {
            return say(player, "mcacrime.lockpick.not_locked");
        }
        LockpickSession session = PICKS.get(player.getUUID());
        if (session == null || !session.lockTarget().lockId().equals(lock.lockId())) {
            if (session != null) {
                abandon(player, data, session);
            }
            session = new LockpickSession(UUID.randomUUID(), player.getUUID(),
                    new LockpickTarget(lock.lockId(), LockpickTarget.Kind.LOCK, pos.immutable()),
                    level.dimension().location(), holder.pickProfile(false), 0, false);
        }
        if (level.getRandom().nextDouble() < session.profile().slipChance()) {
            if (McaCrimeConfig.COMMON.lockpickDestructiveOutcome.get()) {
                pick.shrink(1);
                abandon(player, data, session);
                return say(player, "mcacrime.lockpick.broke");
            }
            PICKS.put(player.getUUID(), session.slipped());
            return say(player, "mcacrime.lockpick.slipped");
        }
        session = session.pinSet();
        if (!session.open()) {
            PICKS.put(player.getUUID(), session);
            player.displayClientMessage(Component.translatable("mcacrime.lockpick.pin", session.pinsSet(),
                    session.profile().pins()), true);
            return InteractionResult.CONSUME;
        }
        PICKS.remove(player.getUUID());
        LockService.setLocked(data, lock.lockId(), false);
        CrimeStats.award(player, CrimeStats.SUCCESSFUL_LOCKPICKS);
        say(player, "mcacrime.lockpick.opened");
        LockTamperingService.onNativePickSucceeded(player, session, lock, false);
        return InteractionResult.CONSUME;
    }

    /** The player gave up on a pick; one that set a pin is judged as an attempt. */
    private static void abandon(ServerPlayer player, CrimeWorldData data, LockpickSession session) {
        PICKS.remove(player.getUUID());
        LockTamperingService.onNativePickAbandoned(player, session,
                LockService.get(data, session.lockTarget().lockId()).orElse(null));
    }

    private static InteractionResult say(ServerPlayer player, String key) {
        player.displayClientMessage(Component.translatable(key), true);
        return InteractionResult.CONSUME;
    }

    /** Forgets every pick in progress. */
    public static void clear() {
        PICKS.clear();
    }
}
