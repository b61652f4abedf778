/*
 * The idempotence key of a frisk take: the same episode, slot, slot revision and count always give
 * the same transfer id, so a repeated request is recognised as already done.
 */
package dev.selradex.mcacrime.frisk;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Transfer ids of frisk takes. */
public final class SeizureLedger {

    private SeizureLedger() {
    }

    public static UUID transferId(UUID episodeId, String providerId, int index, int expectedRevision, int count) {
        String key = "frisk:" + episodeId + ":" + providerId + ":" + index + ":" + expectedRevision + ":" + count;
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }
}
