/*
 * Runs evidence pruning from the NeoForge server tick. After each tick it checks the running
 * server's tick count and calls EvidenceService.prune() once every 6,000 ticks, which is five
 * minutes at the normal 20 ticks per second.
 */
package dev.selradex.mcacrime.evidence;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Prunes evidence on a fixed server-tick cadence. */
@EventBusSubscriber(modid = "mcacrime")
public final class EvidenceEvents {
    static final int SWEEP_INTERVAL_TICKS = 6_000;

    private EvidenceEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // The modulo also matches tick 0. A null server, as outside a running game, skips the
        // sweep.
        if (server != null && server.getTickCount() % SWEEP_INTERVAL_TICKS == 0) {
            EvidenceService.prune(server);
        }
    }
}
