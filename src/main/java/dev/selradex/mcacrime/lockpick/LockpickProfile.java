/*
 * How hard a lock is to pick: how many pins must be set, and the chance that each try slips. An
 * advanced pick slips less often.
 */
package dev.selradex.mcacrime.lockpick;

/** Picking parameters of one lock. */
public record LockpickProfile(int pins, double slipChance) {

    /** A lock of {@code pins} pins, picked with a plain or an advanced pick. */
    public static LockpickProfile of(int pins, boolean advanced) {
        return new LockpickProfile(pins, advanced ? 0.1D : 0.25D);
    }
}
