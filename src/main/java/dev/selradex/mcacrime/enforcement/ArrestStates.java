/*
 * Each player's live arrest phase, kept in the world data's enforcement store: read it, set it,
 * clear it, or start the recovery grace that follows a release. A recovery reads as NONE once its
 * grace has run out. At login the stored phase is reconciled through ArrestReconcile.
 */
package dev.selradex.mcacrime.enforcement;

import dev.selradex.mcacrime.captivity.CustodyRecord;
import dev.selradex.mcacrime.jail.JailService;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Per-player arrest state. */
public final class ArrestStates {

    private ArrestStates() {}

    private static EnforcementStore store(MinecraftServer server) {
        return CrimeWorldData.get(server).store(EnforcementStore.class);
    }

    private static long now(MinecraftServer server) {
        return server.overworld().getGameTime();
    }

    /** NONE when there is no arrest or a recovery has run out. */
    public static ArrestPhase phaseOf(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        EnforcementStore.Arrest arrest = server == null ? null : store(server).arrest(player.getUUID());
        if (arrest == null || (arrest.phase() == ArrestPhase.RECOVERY && now(server) >= arrest.until())) {
            return ArrestPhase.NONE;
        }
        return arrest.phase();
    }

    public static boolean isRestrained(ServerPlayer player) {
        return ArrestPhases.isRestrained(phaseOf(player));
    }

    public static void set(ServerPlayer player, ArrestPhase phase) {
        store(player.getServer()).putArrest(player.getUUID(), new EnforcementStore.Arrest(phase, 0L));
    }

    public static void clear(ServerPlayer player) {
        store(player.getServer()).removeArrest(player.getUUID());
    }

    /** Safe-return recovery for {@code graceTicks}. */
    public static void recover(ServerPlayer player, int graceTicks) {
        MinecraftServer server = player.getServer();
        store(server).putArrest(player.getUUID(), new EnforcementStore.Arrest(ArrestPhase.RECOVERY, now(server) + graceTicks));
    }

    /** Applies the reconcile decision to the phase stored before the player logged out. */
    public static void onLogin(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        EnforcementStore.Arrest arrest = store(server).arrest(player.getUUID());
        if (arrest == null) {
            return;
        }
        // Only JAILED and RECOVERY are ever stored, so the decision is CLEAR or RECOVER (kept as is).
        CustodyRecord custody = CrimeWorldData.get(server).getCustody(player.getUUID());
        if (ArrestReconcile.decide(arrest.phase(), JailService.isJailed(player),
                custody != null && custody.isLawful(), true, false, now(server) >= arrest.until())
                == ArrestReconcile.Outcome.CLEAR) {
            clear(player);
        }
    }
}
