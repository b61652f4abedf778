/*
 * One player's pick at one target: pins set so far against the target's profile, and whether any
 * pin was ever set, which is what makes giving up count as an attempt.
 */
package dev.selradex.mcacrime.lockpick;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** A pick in progress. */
public record LockpickSession(UUID id, UUID actor, LockpickTarget lockTarget, ResourceLocation dimension,
        LockpickProfile profile, int pinsSet, boolean progressed) {

    /** One more pin set. */
    public LockpickSession pinSet() {
        return new LockpickSession(id, actor, lockTarget, dimension, profile, pinsSet + 1, true);
    }

    /** The pick slipped: every pin drops again. */
    public LockpickSession slipped() {
        return new LockpickSession(id, actor, lockTarget, dimension, profile, 0, progressed);
    }

    public boolean open() {
        return pinsSet >= profile.pins();
    }
}
