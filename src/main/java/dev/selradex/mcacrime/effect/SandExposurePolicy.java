/*
 * The distance rule of sand blindness: a blinded observer still makes out anyone in close contact.
 */
package dev.selradex.mcacrime.effect;

/** How close a sand-blinded observer can still see. */
public final class SandExposurePolicy {
    /** Blocks within which a blinded observer still sees a target. */
    public static final double CLOSE_CONTACT = 2.0;

    private SandExposurePolicy() {
    }

    /** Whether {@code distance} (plain, not squared) is close enough to see through the sand. */
    public static boolean withinCloseContact(double distance) {
        return distance <= CLOSE_CONTACT;
    }
}
