/*
 * Right-click handling shared by every lock holder, and the key-ring capacity rule: how many keys
 * one ring holds.
 */
package dev.selradex.mcacrime.locks;

/**
 * Lock interactions and their limits.
 */
public final class LockInteractions {

    /** Keys one ring holds; within 0..{@link KeyRingBindings#MAX_CAPACITY}. */
    private static final int KEYS_PER_RING = 16;

    private LockInteractions() {
    }

    public static int maxKeysPerRing() {
        return KEYS_PER_RING;
    }
}
