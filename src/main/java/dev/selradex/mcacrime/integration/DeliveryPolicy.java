/*
 * Retry timing for integration operations: the wait doubles with every attempt, from a base up to
 * a ceiling.
 */
package dev.selradex.mcacrime.integration;

/** Backoff for retried deliveries. */
public final class DeliveryPolicy {

    private DeliveryPolicy() {
    }

    /** {@code now + min(maxTicks, baseTicks * 2^attempts)}; e.g. attempts 2, base 200 waits 800 ticks. */
    public static long nextAttemptTime(int attempts, long now, long baseTicks, long maxTicks) {
        long wait = baseTicks << Math.max(0, Math.min(attempts, 30));
        return now + Math.min(maxTicks, wait);
    }
}
