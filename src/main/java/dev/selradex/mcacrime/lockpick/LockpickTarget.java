/*
 * What a pick works on: a lock (with the block it is fitted to) or a worn restraint.
 */
package dev.selradex.mcacrime.lockpick;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/** The lock or restraint being picked. */
public record LockpickTarget(UUID lockId, Kind kind, @Nullable BlockPos pos) {

    public enum Kind {
        LOCK,
        RESTRAINT
    }

    public Optional<BlockPos> position() {
        return Optional.ofNullable(pos);
    }
}
