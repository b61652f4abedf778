/*
 * Decides whether local speech reaches a listener by comparing squared distance with the squared
 * radius.
 */
package dev.selradex.mcacrime.dialogue;

/** Pure disclosure geometry for a normal local conversation. */
public final class SpeechLocality {
    private SpeechLocality() {
    }

    public static boolean reaches(boolean sameLevel, double distanceSqr, double radius) {
        // Another level, a NaN or negative distance, or a non-positive radius never reaches.
        if (!sameLevel || !Double.isFinite(distanceSqr) || distanceSqr < 0.0D || radius <= 0.0D) {
            return false;
        }
        return distanceSqr <= radius * radius;
    }
}
