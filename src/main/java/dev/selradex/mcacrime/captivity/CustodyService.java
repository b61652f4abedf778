/*
 * The write side of the custody ledger. Every capture goes through one check list, in order: the
 * mutation gate, a living restrainable subject, no existing custody, a holder still present (an
 * online player, or a living captor), the holder's quota, and - except for a villager kidnapper, who
 * binds the captive afterwards - a subject already bound. A person who takes custody also takes the
 * captive on a lead. Releasing a custody removes the restraints stamped with its id and the leads
 * its holder had on the captive; releasing a subject without custody does nothing.
 */
package dev.selradex.mcacrime.captivity;

import dev.selradex.mcacrime.restraint.PhysicalRestraintState;
import dev.selradex.mcacrime.restraint.RestraintService;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;
import dev.selradex.mcacrime.tether.TetherService;
import dev.selradex.mcacrime.util.CrimeDebug;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Takes, moves and ends custody. */
public final class CustodyService {

    /** How many captives one person may hold at once. */
    static final int MAX_PER_HOLDER = 4;

    private CustodyService() {
    }

    public static CaptureCommitResult captureLawful(MinecraftServer server, ServerPlayer subject, CustodyOwner owner,
            BlockPos site, ResourceLocation dimension) {
        return capture(server, subject, owner, true, true, site, dimension);
    }

    public static CaptureCommitResult captureNpcLawful(MinecraftServer server, LivingEntity subject, CustodyOwner owner,
            BlockPos site, ResourceLocation dimension) {
        return capture(server, subject, owner, true, true, site, dimension);
    }

    /** A villager kidnapper seizes its victim; the captor binds the victim after this. */
    public static CaptureCommitResult captureByNpc(MinecraftServer server, Mob captor, LivingEntity victim) {
        return capture(server, victim, CustodyOwner.npcCaptor(captor.getUUID()), false, false,
                victim.blockPosition(), victim.level().dimension().location());
    }

    /** A player takes a bound subject without the law behind them. */
    public static CaptureCommitResult captureByPlayer(MinecraftServer server, ServerPlayer captor, LivingEntity victim) {
        return capture(server, victim, CustodyOwner.playerCaptor(captor.getUUID()), false, true,
                victim.blockPosition(), victim.level().dimension().location());
    }

    private static CaptureCommitResult capture(MinecraftServer server, @Nullable LivingEntity subject, CustodyOwner owner,
            boolean lawful, boolean needsRestraint, BlockPos site, ResourceLocation dimension) {
        if (!ServerMutationGate.allows(server)) {
            return CaptureCommitResult.GATED;
        }
        if (subject == null || !RestraintService.restrainable(subject)) {
            return CaptureCommitResult.TARGET_INVALID;
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        if (data.getCustody(subject.getUUID()) != null) {
            return CaptureCommitResult.ALREADY_HELD;
        }
        Entity holder = owner.ownerUuid().map(id -> TetherService.find(server, id)).orElse(null);
        if (owner.ownerUuid().isPresent() && (holder == null || !holder.isAlive())) {
            return CaptureCommitResult.SESSION_LOST;
        }
        if (holder != null && heldBy(data, holder.getUUID()) >= MAX_PER_HOLDER) {
            return CaptureCommitResult.QUOTA_FULL;
        }
        PhysicalRestraintState bound = data.physicalRestraint(subject.getUUID());
        if (needsRestraint && (bound == null || !bound.restrained())) {
            return CaptureCommitResult.RESTRAINT_MISSING;
        }
        CustodyRecord record = new CustodyRecord(UUID.randomUUID(), subject.getUUID(), owner, lawful, site.immutable(),
                dimension, null);
        if (!data.store(CustodyStore.class).put(record)) {
            return CaptureCommitResult.GATED;
        }
        if (holder instanceof ServerPlayer person) {
            TetherService.lead(data, person, subject);
        }
        CrimeDebug.crime("custody {} of {} taken by {} ({})", record.getCustodyId(), subject.getUUID(),
                owner.type(), lawful ? "lawful" : "unlawful");
        return CaptureCommitResult.CAPTURED;
    }

    private static int heldBy(CrimeWorldData data, UUID holder) {
        int held = 0;
        for (CustodyRecord record : data.custodyRecords()) {
            if (record.getOwner() != null && holder.equals(record.getOwner().holder())) {
                held++;
            }
        }
        return held;
    }

    /** Ends the subject's custody, if any. */
    public static void release(MinecraftServer server, UUID captive, CustodyReleaseReason reason) {
        CustodyRecord record = CrimeWorldData.get(server).store(CustodyStore.class).remove(captive);
        if (record == null) {
            return;
        }
        RestraintService.releaseFor(server, captive, record.getCustodyId());
        UUID holder = record.getOwner() == null ? null : record.getOwner().holder();
        if (holder != null) {
            TetherService.detachSubject(server, captive, tether -> holder.equals(tether.holder()),
                    TetherService.DetachReason.RELEASED);
        }
        CrimeDebug.crime("custody {} of {} ended: {}", record.getCustodyId(), captive, reason);
    }

    /** An escaped prisoner's lawful custody ends; unlawful custody is not touched. */
    public static void releaseLawfulEscape(MinecraftServer server, UUID captive) {
        CustodyRecord record = CrimeWorldData.get(server).getCustody(captive);
        if (record != null && record.isLawful()) {
            release(server, captive, CustodyReleaseReason.ESCAPED);
        }
    }

    /** Hands a lawful custody to a new holder, such as the cell a prisoner was moved to. */
    public static void transferLawfulCustody(MinecraftServer server, UUID captive, CustodyOwner newOwner) {
        CrimeWorldData data = CrimeWorldData.get(server);
        CustodyRecord record = data.getCustody(captive);
        if (record != null && record.isLawful() && ServerMutationGate.allows(data)) {
            record.setOwner(newOwner);
            data.setDirty();
        }
    }
}
