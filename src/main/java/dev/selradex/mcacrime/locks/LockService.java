/*
 * The lock store's operations: find a lock by target or id, fit a new lock to a target that has
 * none, lock or unlock it, and take it off again. Every write goes through the crime world data's
 * lock store, so a read-only world refuses it.
 */
package dev.selradex.mcacrime.locks;

import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Finds, creates, locks and removes locks. */
public final class LockService {

    private LockService() {
    }

    /** The crime data behind a level; null on the client. */
    @Nullable
    public static CrimeWorldData data(Level level) {
        return level instanceof ServerLevel server ? CrimeWorldData.get(server.getServer()) : null;
    }

    public static Optional<LockRecord> at(CrimeWorldData data, LockTarget target) {
        return data.store(LockStore.class).at(target);
    }

    public static Optional<LockRecord> get(CrimeWorldData data, UUID lockId) {
        return data.store(LockStore.class).get(lockId);
    }

    /** Fits a new, locked lock to a target that has none; empty if it has one or the world is read-only. */
    public static Optional<LockRecord> create(CrimeWorldData data, LockTarget target, @Nullable UUID owner) {
        if (at(data, target).isPresent()) {
            return Optional.empty();
        }
        LockRecord lock = new LockRecord(UUID.randomUUID(), target, 1L, owner, true);
        return data.store(LockStore.class).put(lock) ? Optional.of(lock) : Optional.empty();
    }

    public static boolean setLocked(CrimeWorldData data, UUID lockId, boolean locked) {
        return get(data, lockId).map(lock -> data.store(LockStore.class).put(lock.withLocked(locked))).orElse(false);
    }

    /** Removes the lock, if there is one. */
    public static void detach(@Nullable CrimeWorldData data, @Nullable UUID lockId) {
        if (data != null && lockId != null) {
            data.store(LockStore.class).remove(lockId);
        }
    }
}
