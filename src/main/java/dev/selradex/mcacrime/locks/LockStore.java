/*
 * Every lock as saved with the crime world data, by lock id; a target holds at most one lock.
 * Mutators ask the writable switch first and mark the data dirty; load replaces the contents and
 * quarantines what it cannot read.
 */
package dev.selradex.mcacrime.locks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Saved locks. */
public final class LockStore {

    private final BooleanSupplier writable;
    private final Runnable dirty;
    private final Map<UUID, LockRecord> locks = new LinkedHashMap<>();

    public LockStore(BooleanSupplier writable, Runnable dirty) {
        this.writable = writable;
        this.dirty = dirty;
    }

    Optional<LockRecord> get(UUID lockId) {
        return Optional.ofNullable(locks.get(lockId));
    }

    Optional<LockRecord> at(LockTarget target) {
        return locks.values().stream().filter(lock -> lock.target().equals(target)).findFirst();
    }

    boolean put(LockRecord lock) {
        if (!writable.getAsBoolean()) {
            return false;
        }
        dirty.run();
        locks.put(lock.lockId(), lock);
        return true;
    }

    boolean remove(UUID lockId) {
        if (!locks.containsKey(lockId) || !writable.getAsBoolean()) {
            return false;
        }
        dirty.run();
        locks.remove(lockId);
        return true;
    }

    public void save(CompoundTag root) {
        ListTag list = new ListTag();
        for (LockRecord lock : locks.values()) {
            list.add(lock.save());
        }
        root.put("locks", list);
    }

    public void load(CompoundTag root, BiConsumer<String, CompoundTag> quarantine) {
        locks.clear();
        ListTag list = root.getList("locks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            try {
                LockRecord lock = LockRecord.load(tag);
                locks.put(lock.lockId(), lock);
            } catch (RuntimeException unreadable) {
                quarantine.accept("locks", tag);
            }
        }
    }
}
