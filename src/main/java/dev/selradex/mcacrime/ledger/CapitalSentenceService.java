/*
 * Capital sentences, read from the ledger: a subject is condemned while an open case against them
 * is for a capital crime. Killing a guard is capital when the server says so; a non-player
 * offender is condemned only when NPC offenders are eligible.
 */
package dev.selradex.mcacrime.ledger;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.crime.type.CrimeIds;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.util.PlayerIdentity;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/** Who stands condemned. */
public final class CapitalSentenceService {

    private CapitalSentenceService() {}

    public static boolean condemned(MinecraftServer server, UUID subject) {
        if (server == null || subject == null || !read(() -> McaCrimeConfig.COMMON.capitalPunishmentEnabled.get(), true)) {
            return false;
        }
        if (!PlayerIdentity.isKnownPlayer(server, subject)
                && !read(() -> McaCrimeConfig.COMMON.npcOffendersEligible.get(), false)) {
            return false;
        }
        boolean guardKillingCapital = read(() -> McaCrimeConfig.COMMON.guardKillingIsCapital.get(), true);
        for (CrimeRecord record : CrimeWorldData.get(server).actionableFor(subject)) {
            if (guardKillingCapital && CrimeIds.KILL_GUARD.equals(record.type())) {
                return true;
            }
        }
        return false;
    }

    private static boolean read(Supplier<Boolean> value, boolean fallback) {
        try {
            return value.get();
        } catch (IllegalStateException notLoaded) {
            return fallback;
        }
    }
}
