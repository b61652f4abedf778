/*
 * Names of the external integrations that queue persistent operations, and of their actions.
 */
package dev.selradex.mcacrime.integration;

/** Integration target and action names. */
public final class IntegrationTargets {
    /** Chronicle entries recorded into Townstead's history. */
    public static final String TOWNSTEAD_CHRONICLE = "townstead_chronicle";
    /** Emit one fact. */
    public static final String ACTION_EMIT = "emit";

    private IntegrationTargets() {
    }
}
