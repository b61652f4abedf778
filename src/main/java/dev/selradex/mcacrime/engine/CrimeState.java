/*
 * A player's crime standing over their PlayerCrimeData: heat, the karma band and whether they are
 * wanted (an open or escaped case names them). Committed crimes raise heat and lower karma; heat
 * earned behind a mask is held back until the mask comes off in front of a witness.
 */
package dev.selradex.mcacrime.engine;

import dev.selradex.mcacrime.crime.Band;
import dev.selradex.mcacrime.state.CrimeAttachments;
import dev.selradex.mcacrime.state.PlayerCrimeData;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import net.minecraft.server.level.ServerPlayer;

/**
 * Reads and changes a player's heat and karma.
 */
public final class CrimeState {

    /** Karma at or below this is RED; at or above its negation, BLUE. */
    public static final long RED_KARMA = -100L;

    private CrimeState() {
    }

    public static long getHeat(ServerPlayer player) {
        return CrimeAttachments.get(player).getHeat();
    }

    public static Band getBand(ServerPlayer player) {
        long karma = CrimeAttachments.get(player).getKarma();
        return karma <= RED_KARMA ? Band.RED : karma >= -RED_KARMA ? Band.BLUE : Band.NEUTRAL;
    }

    /** An open or escaped case names the player as offender. */
    public static boolean isWanted(ServerPlayer player) {
        return CrimeWorldData.get(player.getServer()).actionableFor(player.getUUID()).iterator().hasNext();
    }

    /** Charges a crime: karma falls by the amount; heat rises now, or later when {@code masked}. */
    public static void charge(ServerPlayer player, long heat, boolean masked) {
        PlayerCrimeData data = CrimeAttachments.get(player);
        data.setKarma(data.getKarma() - heat);
        if (masked) data.getPendingMaskedHeat().add(heat);
        else data.setHeat(data.getHeat() + heat);
    }

    /** Applies the heat held back while masked. */
    public static void flushDeferredHeat(ServerPlayer player) {
        PlayerCrimeData data = CrimeAttachments.get(player);
        long held = 0L;
        for (long h : data.getPendingMaskedHeat()) held += h;
        data.getPendingMaskedHeat().clear();
        data.setHeat(data.getHeat() + held);
    }
}
