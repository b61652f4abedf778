/*
 * Decides whether force against a player is lawful. Only where the server makes outlaw combat
 * legal: a condemned player may be fought and killed, and a wanted player in the red karma band
 * may be fought but not killed. Anyone else is never a lawful target.
 */
package dev.selradex.mcacrime.enforcement;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.crime.Band;
import dev.selradex.mcacrime.engine.CrimeState;
import dev.selradex.mcacrime.ledger.CapitalSentenceService;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** Outlaw status of player victims. */
public final class OutlawResolver {

    private OutlawResolver() {}

    /** Null when force against the victim is never lawful. */
    @Nullable
    public static OutlawStatus resolve(ServerPlayer victim) {
        if (!outlawCombatLegal() || victim.getServer() == null) {
            return null;
        }
        if (CapitalSentenceService.condemned(victim.getServer(), victim.getUUID())) {
            return new OutlawStatus(true, true);
        }
        if (CrimeState.getBand(victim) == Band.RED && CrimeState.isWanted(victim)) {
            return new OutlawStatus(true, false);
        }
        return null;
    }

    private static boolean outlawCombatLegal() {
        try {
            return McaCrimeConfig.COMMON.outlawCombatLegal.get();
        } catch (IllegalStateException notLoaded) {
            return false;
        }
    }
}
