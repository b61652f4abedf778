/*
 * Read access to one subject's custody record, as an Optional over the crime world data's custody
 * store.
 */
package dev.selradex.mcacrime.captivity;

import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** Looks up custody records. */
public final class CustodyRegistry {

    private CustodyRegistry() {
    }

    public static Optional<CustodyRecord> get(MinecraftServer server, UUID subject) {
        return Optional.ofNullable(CrimeWorldData.get(server).getCustody(subject));
    }
}
