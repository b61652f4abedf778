/*
 * Detention of subjects in devices (gallows, pillory), kept in the world data's detention store:
 * lookup by subject or device, claiming a device for a subject (each claim bumps the device's
 * occupancy generation), release by record or by device, and breakout work counted against the
 * configured number of transitions.
 */
package dev.selradex.mcacrime.detention;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.jail.JailService;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;
import dev.selradex.mcacrime.util.CrimeDebug;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/** Detention records of the devices. */
public final class DetentionService {

    /** Why a detention ended. */
    public enum ReleaseReason { OPENED, DEVICE_GONE, OCCUPANT_DIED, BROKE_OUT }

    /** Why a claim was refused; NONE when it was made. */
    public enum Refusal { NONE, NO_SUBJECT, ALREADY_DETAINED, OCCUPIED, READ_ONLY }

    private DetentionService() {}

    private static DetentionStore store(CrimeWorldData data) {
        return data.store(DetentionStore.class);
    }

    private static String deviceKey(ResourceLocation dim, BlockPos device) {
        return dim + "/" + device.getX() + "," + device.getY() + "," + device.getZ();
    }

    public static Optional<DetentionRecord> forSubject(CrimeWorldData data, UUID subject) {
        return store(data).records().stream().filter(r -> r.subject().equals(subject)).findFirst();
    }

    public static Optional<DetentionRecord> at(CrimeWorldData data, ResourceLocation dim, BlockPos device) {
        return store(data).records().stream()
                .filter(r -> r.dim().equals(dim) && r.device().equals(device)).findFirst();
    }

    public static boolean occupied(CrimeWorldData data, ResourceLocation dim, BlockPos device) {
        return at(data, dim, device).isPresent();
    }

    /** Puts the subject into the device; the record carries the device's next occupancy generation. */
    public static Refusal claim(CrimeWorldData data, @Nullable LivingEntity subject, DetentionKind kind,
                                ResourceLocation dim, BlockPos device, String deviceId, @Nullable UUID actor,
                                boolean lawful) {
        if (subject == null || !subject.isAlive()) return Refusal.NO_SUBJECT;
        if (!ServerMutationGate.allows(data)) return Refusal.READ_ONLY;
        if (forSubject(data, subject.getUUID()).isPresent()) return Refusal.ALREADY_DETAINED;
        if (occupied(data, dim, device)) return Refusal.OCCUPIED;
        DetentionStore store = store(data);
        DetentionRecord record = new DetentionRecord(UUID.randomUUID(), subject.getUUID(), kind, dim,
                device.immutable(), deviceId, actor, lawful, subject.level().getGameTime(),
                store.nextGeneration(deviceKey(dim, device)), 0);
        if (!store.put(record)) return Refusal.READ_ONLY;
        CrimeDebug.crime("{} detained in the {} at {}", subject.getUUID(), deviceId, device);
        return Refusal.NONE;
    }

    public static String messageKey(Refusal refusal) {
        return "mcacrime.detention.refused." + refusal.name().toLowerCase(Locale.ROOT);
    }

    /** Ends the detention; empty when there was none or the data is read-only. */
    public static Optional<DetentionRecord> release(MinecraftServer server, CrimeWorldData data, UUID recordId,
                                                    ReleaseReason reason) {
        DetentionRecord gone = recordId == null ? null : store(data).remove(recordId);
        if (gone != null) {
            CrimeDebug.crime("{} left the {} at {}: {}", gone.subject(), gone.deviceId(), gone.device(), reason);
        }
        return Optional.ofNullable(gone);
    }

    public static Optional<DetentionRecord> releaseAt(MinecraftServer server, @Nullable CrimeWorldData data,
                                                      ResourceLocation dim, BlockPos device, ReleaseReason reason) {
        return data == null ? Optional.empty()
                : at(data, dim, device).flatMap(record -> release(server, data, record.id(), reason));
    }

    /** Adds one crouch transition of breakout work; true once the work completes the breakout. */
    public static boolean addBreakoutWork(CrimeWorldData data, UUID recordId) {
        DetentionStore store = store(data);
        DetentionRecord record = store.get(recordId);
        if (record == null) return false;
        DetentionRecord worked = record.withBreakoutWork(record.breakoutWork() + 1);
        return store.put(worked) && worked.breakoutWork() >= breakoutTransitions();
    }

    private static int breakoutTransitions() {
        try {
            return McaCrimeConfig.COMMON.pilloryBreakoutTransitions.get();
        } catch (IllegalStateException notLoaded) {
            return 20;
        }
    }

    @Nullable
    public static ServerLevel levelOf(MinecraftServer server, ResourceLocation dim) {
        return JailService.resolveLevel(server, dim);
    }
}
