/*
 * Polls the persistent integration queue once a second and hands every due Townstead chronicle
 * operation to TownsteadChronicles.deliver, recording the outcome (complete, retry later or
 * discard) through TownsteadChronicles.record.
 */
package dev.selradex.mcacrime.integration;

import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;

import java.util.List;

import net.minecraft.server.MinecraftServer;

/** Runs queued integration operations from the server tick. */
public final class IntegrationDispatcher {

    private static final int INTERVAL_TICKS = 20;
    private static int counter;

    private IntegrationDispatcher() {
    }

    public static void tick(MinecraftServer server) {
        if (++counter < INTERVAL_TICKS || !ServerMutationGate.allows(server)) {
            return;
        }
        counter = 0;
        CrimeWorldData data = CrimeWorldData.get(server);
        long now = server.overworld().getGameTime();
        for (CrimeIntegrationOperation op : List.copyOf(data.pendingOperations(IntegrationTargets.TOWNSTEAD_CHRONICLE))) {
            if (op.due(now)) {
                TownsteadChronicles.record(data, op, TownsteadChronicles.deliver(server, data, op), now);
            }
        }
    }
}
