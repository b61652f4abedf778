package dev.selradex.mcacrime.ai.thief;

/**
 * Snapshot of guard presence around a target. {@link #exceeds} compares the
 * risk score against a threshold (inclusive).
 */
public record GuardRisk(int nearbyCount, boolean hasLineOfSight,
                        double nearestDistance, double riskScore) {

    /**
     * Empty snapshot with nearest distance Double.MAX_VALUE; its 0.0 score still exceeds a
     * threshold of 0.0.
     */
    public static GuardRisk none() {
        return new GuardRisk(0, false, Double.MAX_VALUE, 0.0);
    }

    public boolean exceeds(double threshold) {
        return riskScore >= threshold;
    }
}
