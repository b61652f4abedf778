/*
 * The device side of the facilities: when a prisoner is released, a detention device that still
 * holds them (a pillory or gallows) lets them go as well.
 */
package dev.selradex.mcacrime.facility;

import dev.selradex.mcacrime.detention.DetentionService;
import dev.selradex.mcacrime.restraint.CustodyTransitionService;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** Facility holds of released players. */
public final class CrimeFacilityService {

    private CrimeFacilityService() {}

    /** Frees the device the player is detained in, if any. */
    public static void releaseFor(MinecraftServer server, UUID player) {
        CrimeWorldData data = CrimeWorldData.get(server);
        DetentionService.forSubject(data, player)
                .flatMap(record -> DetentionService.release(server, data, record.id(), DetentionService.ReleaseReason.OPENED))
                .ifPresent(record -> CustodyTransitionService.onDetentionEnded(server, record,
                        DetentionService.ReleaseReason.OPENED, null));
    }
}
