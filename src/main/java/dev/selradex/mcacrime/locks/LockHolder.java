package dev.selradex.mcacrime.locks;

import dev.selradex.mcacrime.lockpick.LockpickProfile;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;

/**
 * The surface a lock-bearing block implements. Open/break/use gates, the menus, the lockpick and the
 * key-programming screens go through this one contract; only the {@link #lockTarget()} differs.
 *
 * <p>An implementer claims the id of a known lock via {@link #bindLock} and is told of binding changes
 * through {@link #onLockChanged}.
 */
public interface LockHolder {

    /** The bound lock, or empty if none. */
    Optional<UUID> lockId();

    /** Associate a known lock id with this holder. */
    boolean bindLock(UUID lockId);

    /** The property-access target a press of this holder's lock is tested against. */
    LockTarget lockTarget();

    /** Display name for the lockpick / key-programming screens. */
    Component lockDisplayName();

    /** The {@link LockpickProfile} this holder's lock uses for the lockpick minigame. */
    LockpickProfile pickProfile(boolean advanced);

    /** Invoked whenever the lock binding changes. Does nothing by default. */
    default void onLockChanged() {
    }

    /** Whether no lock is bound, so one may be created here. */
    default boolean bindable() {
        // Bindable exactly when lockId() is empty, so an override of lockId() changes this as
        // well.
        return lockId().isEmpty();
    }
}
