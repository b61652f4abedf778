/*
 * Arrests of non-player offenders. An NPC may be arrested while it is alive, restrainable and held
 * by no custody or device. A delivered NPC is placed in a permanent cell near the receiving guard,
 * taken into the jail's lawful custody, and bound to a sentence on the case it was charged with.
 */
package dev.selradex.mcacrime.enforcement;

import dev.selradex.mcacrime.captivity.CustodyOwner;
import dev.selradex.mcacrime.captivity.CustodyService;
import dev.selradex.mcacrime.compat.McaCompat;
import dev.selradex.mcacrime.detention.DetentionService;
import dev.selradex.mcacrime.facility.PermanentJails;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.ledger.SentenceAssignmentService;
import dev.selradex.mcacrime.restraint.RestraintService;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** Arrests of NPC offenders. */
public final class NpcArrestService {

    private NpcArrestService() {}

    public static boolean arrestableSuspect(MinecraftServer server, LivingEntity subject) {
        CrimeWorldData data = CrimeWorldData.get(server);
        return subject.isAlive() && RestraintService.restrainable(subject)
                && data.getCustody(subject.getUUID()) == null
                && DetentionService.forSubject(data, subject.getUUID()).isEmpty();
    }

    /** False when no permanent cell could be reserved for the subject. */
    public static boolean arrestFor(ServerLevel level, LivingEntity subject, LivingEntity receivingGuard, CrimeRecord charge) {
        MinecraftServer server = level.getServer();
        UUID sentence = UUID.randomUUID();
        PermanentJails.Reserved cell = PermanentJails.reserve(level, subject.getUUID(), sentence,
                receivingGuard.blockPosition()).orElse(null);
        if (cell == null) {
            return false;
        }
        BlockPos stand = cell.anchor().pos();
        McaCompat.stopModNavigation(subject);
        subject.teleportTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
        PermanentJails.onArrived(server, subject.getUUID(), sentence);
        CustodyService.captureNpcLawful(server, subject, CustodyOwner.jail(cell.jail().villageId(), stand, cell.anchor().dim()),
                stand, cell.anchor().dim());
        SentenceAssignmentService.assign(CrimeWorldData.get(server), subject.getUUID(), sentence,
                List.of(charge.id()), level.getGameTime());
        return true;
    }
}
