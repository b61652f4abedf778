/*
 * The client's copy of the criminal job (thief or fence) of the villagers it knows about, by
 * villager UUID, so the villager screen can tell a fence without asking the server.
 */
package dev.selradex.mcacrime.client;

import dev.selradex.mcacrime.job.CriminalJob;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/** Client copy of villagers' criminal jobs. */
public final class ClientCriminalJobData {
    private static final Map<UUID, CriminalJob> JOBS = new ConcurrentHashMap<>();

    private ClientCriminalJobData() {
    }

    /** The villager's criminal job, or null for an ordinary villager. */
    @Nullable
    public static CriminalJob job(UUID villagerId) {
        return JOBS.get(villagerId);
    }

    public static void clear() {
        JOBS.clear();
    }
}
