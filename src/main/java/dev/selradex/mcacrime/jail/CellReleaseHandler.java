/*
 * Tears down every piece of jail and arrest state held for a released player, running each
 * teardown as its own guarded step so that one failing subsystem cannot block the rest. The steps
 * run in a fixed order: permanent cell, holding cell, custody, escort, detention device, guard
 * stand-down, guard alerts, and last the arrest state. In that last step the release reason
 * decides whether a recovery grace period follows.
 */
package dev.selradex.mcacrime.jail;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.captivity.CustodyReleaseReason;
import dev.selradex.mcacrime.captivity.CustodyService;
import dev.selradex.mcacrime.enforcement.ArrestStates;
import dev.selradex.mcacrime.enforcement.EscortService;
import dev.selradex.mcacrime.enforcement.GuardChallengeService;
import dev.selradex.mcacrime.enforcement.GuardEnforcement;
import dev.selradex.mcacrime.facility.CrimeFacilityService;
import dev.selradex.mcacrime.facility.PermanentJails;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public final class CellReleaseHandler {
    private CellReleaseHandler() {}

    /**
     * Does nothing when either argument is null; otherwise every step is attempted even if earlier
     * ones threw.
     */
    public static void cleanUp(@Nullable MinecraftServer server, ServerPlayer player, ReleaseReason reason) {
        if (server == null || player == null) {
            return;
        }
        UUID playerId = player.getUUID();

        step(player, "permanent cell", () -> PermanentJails.releaseFor(server, playerId));
        step(player, "holding cell", () -> HoldingCellService.releaseAndDismantle(server, player));
        step(player, "custody", () -> CustodyService.release(server, playerId, custodyReasonFor(reason)));
        step(player, "escort", () -> EscortService.forget(playerId));
        step(player, "cell reservation", () -> CrimeFacilityService.releaseFor(server, playerId));
        step(player, "stand-down", () -> GuardChallengeService.standDown(player));
        step(player, "alerts", () -> GuardEnforcement.forget(playerId));
        step(player, "arrest", () -> {
            // Only a reason whose effect is UNBIND gets the configured admin recovery ticks; any
            // other reason gives 0, so the player is just cleared.
            int grace = SentenceDisposition.effectOf(reason) == SentenceDisposition.Effect.UNBIND
                    ? McaCrimeConfig.COMMON.adminReleaseRecoveryTicks.get() : 0;
            ArrestStates.clear(player);
            // With a grace of 0, whether from the reason or from the configured value, recover is
            // skipped entirely.
            if (grace > 0) {
                ArrestStates.recover(player, grace);
            }
        });
    }

    // Runs one release step; a failure is logged so the remaining steps still run.
    private static void step(ServerPlayer player, String what, Runnable action) {
        try {
            action.run();
        } catch (RuntimeException failure) {
            McaCrime.LOGGER.error("MCA: Crime could not finish the {} step of releasing {}; the other steps still ran",
                    what, player.getGameProfile().getName(), failure);
        }
    }

    /**
     * Only SENTENCE_SERVED and CAPTIVITY_CAP keep their own custody reason; every other release
     * reason is reported to custody as ADMIN.
     */
    static CustodyReleaseReason custodyReasonFor(ReleaseReason reason) {
        return switch (reason) {
            case SENTENCE_SERVED -> CustodyReleaseReason.SENTENCE_SERVED;
            case CAPTIVITY_CAP -> CustodyReleaseReason.CAPTIVITY_CAP;
            default -> CustodyReleaseReason.ADMIN;
        };
    }
}
