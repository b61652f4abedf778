/*
 * One lock in the lock store: its id, what it is fitted to, the binding revision keys are cut for
 * (raising it makes older keys stale), its owner if it has one, and whether it is locked.
 */
package dev.selradex.mcacrime.locks;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/** A lock. */
public record LockRecord(UUID lockId, LockTarget target, long bindingRevision, @Nullable UUID owner, boolean locked) {

    LockRecord withLocked(boolean locked) {
        return new LockRecord(lockId, target, bindingRevision, owner, locked);
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", lockId);
        tag.put("target", target.save());
        tag.putLong("revision", bindingRevision);
        if (owner != null) {
            tag.putUUID("owner", owner);
        }
        tag.putBoolean("locked", locked);
        return tag;
    }

    static LockRecord load(CompoundTag tag) {
        return new LockRecord(tag.getUUID("id"), LockTarget.load(tag.getCompound("target")), tag.getLong("revision"),
                tag.hasUUID("owner") ? tag.getUUID("owner") : null, tag.getBoolean("locked"));
    }
}
