/*
 * What traps and detention devices do to custody and leads. A sprung snare, like a restraint put on
 * by hand, puts its subject in the custody of whoever bound them: as an officer when they may
 * lawfully detain (an officer's lawful capture), otherwise as a captor; the restraints then carry
 * the custody's id, so they come off when it ends.
 * Loading a subject into a device takes them off every lead. A subject who dies on a device or is
 * executed leaves custody; one who breaks out of a device has escaped it. Opening a device or
 * losing it keeps the custody as it was.
 */
package dev.selradex.mcacrime.restraint;

import dev.selradex.mcacrime.captivity.CustodyReleaseReason;
import dev.selradex.mcacrime.captivity.CustodyService;
import dev.selradex.mcacrime.detention.DetentionKind;
import dev.selradex.mcacrime.detention.DetentionRecord;
import dev.selradex.mcacrime.detention.DetentionService;
import dev.selradex.mcacrime.guard.GuardService;
import dev.selradex.mcacrime.tether.TetherService;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Custody side effects of traps and detention devices. */
public final class CustodyTransitionService {

    private CustodyTransitionService() {
    }

    public static void onTrapSprung(ServerPlayer armedBy, LivingEntity subject, boolean lawful) {
        onBound(armedBy, subject, lawful);
    }

    /**
     * Whoever bound the subject takes custody of them unless someone holds them already; that
     * custody's id goes on the restraints.
     */
    public static void onBound(ServerPlayer binder, LivingEntity subject, boolean lawful) {
        MinecraftServer server = binder.getServer();
        if (!lawful) {
            CustodyService.captureByPlayer(server, binder, subject);
        } else {
            GuardService.lawfulCapture(binder, subject);
        }
        RestraintService.bindToCustody(server, subject.getUUID());
    }

    public static void onExecuted(MinecraftServer server, LivingEntity target, @Nullable Entity actor) {
        CustodyService.release(server, target.getUUID(), CustodyReleaseReason.EXECUTED);
        TetherService.detachSubject(server, target.getUUID(), tether -> true, TetherService.DetachReason.ADMINISTRATIVE);
    }

    public static void onDetentionBegan(MinecraftServer server, LivingEntity subject, DetentionKind kind,
            @Nullable Player actor) {
        TetherService.detachSubject(server, subject.getUUID(), tether -> true, TetherService.DetachReason.RELEASED);
    }

    public static void onDetentionEnded(MinecraftServer server, DetentionRecord record,
            DetentionService.ReleaseReason reason, @Nullable Player actor) {
        if (reason == DetentionService.ReleaseReason.OCCUPANT_DIED) {
            CustodyService.release(server, record.subject(), CustodyReleaseReason.EXECUTED);
        } else if (reason == DetentionService.ReleaseReason.BROKE_OUT) {
            CustodyService.release(server, record.subject(), CustodyReleaseReason.ESCAPED);
        }
    }
}
