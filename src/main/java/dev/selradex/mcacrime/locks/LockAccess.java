/*
 * The one answer to "does this key open this lock", shared by lock interactions and the tampering
 * law; it is the key binding's own rule.
 */
package dev.selradex.mcacrime.locks;

/** Whether a key opens a lock. */
public final class LockAccess {

    private LockAccess() {
    }

    public static boolean opens(LockRecord lock, KeyBinding key) {
        return key.opens(lock);
    }
}
