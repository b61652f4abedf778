/*
 * The criminal jobs of villagers, kept as a typed store of the world's crime data. Every change is
 * refused while the data is not writable and marks it dirty otherwise; a villager given no job
 * loses its entry, and new entries are refused once MAX_RECORDS are kept. facts reads the
 * eligibility facts of a villager from the entity and its job.
 */
package dev.selradex.mcacrime.job;

import dev.selradex.mcacrime.compat.McaCompat;
import dev.selradex.mcacrime.detect.EntitySelectors;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.CriminalVillagerRecord;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;

/** World-data criminal jobs. */
public final class WorldCriminalJobService implements CriminalJobService {

    /**
     * Caps how many villagers hold a job entry; set refuses only new villagers at the cap, and
     * load sends any record beyond it to quarantine.
     */
    public static final int MAX_RECORDS = 4096;

    private final BooleanSupplier writable;
    private final Runnable dirty;
    /**
     * Insertion-ordered, so save writes records in the order they were added or loaded.
     */
    private final Map<UUID, CriminalVillagerRecord> records = new LinkedHashMap<>();

    public WorldCriminalJobService(BooleanSupplier writable, Runnable dirty) {
        this.writable = writable;
        this.dirty = dirty;
    }

    /**
     * Returns the instance held by the server's crime world data rather than a new, unconnected
     * one.
     */
    public static WorldCriminalJobService of(MinecraftServer server) {
        return CrimeWorldData.get(server).store(WorldCriminalJobService.class);
    }

    /**
     * Only THIEF counts as a thief record; a FENCE villager reports false. Loaded means the entity
     * has not been removed.
     */
    public static NpcMuggerEligibility.Facts facts(LivingEntity entity, CriminalJob job) {
        return new NpcMuggerEligibility.Facts(!entity.isRemoved(), McaCompat.isMcaVillager(entity),
                McaCompat.isAdult(entity), job == CriminalJob.THIEF, McaCompat.villagerRecognitionAvailable(),
                EntitySelectors.isResponder(entity));
    }

    @Override
    public CriminalJob get(UUID villagerId) {
        CriminalVillagerRecord record = records.get(villagerId);
        return record == null ? CriminalJob.NONE : record.job();
    }

    @Override
    public void set(UUID villagerId, CriminalJob job) {
        // A refused change returns silently and marks nothing dirty.
        if (!writable.getAsBoolean()) return;
        CriminalVillagerRecord old = records.get(villagerId);
        // Clearing a villager with no entry is a no-op and does not mark the data dirty.
        if (job == CriminalJob.NONE) {
            if (old != null) {
                dirty.run();
                records.remove(villagerId);
            }
            return;
        }
        // The cap blocks only new entries: with 4096 kept, an existing villager can still change
        // job, but a new one is dropped.
        if (old == null && records.size() >= MAX_RECORDS) return;
        dirty.run();
        // A changed job keeps the villager's last mug time; a new entry starts at Long.MIN_VALUE,
        // the earliest possible time.
        records.put(villagerId, new CriminalVillagerRecord(villagerId, job, old == null ? Long.MIN_VALUE : old.lastMugAt()));
    }

    @Override
    public boolean isCriminal(UUID villagerId) {
        return get(villagerId) != CriminalJob.NONE;
    }

    @Override
    public Optional<CriminalVillagerRecord> record(UUID villagerId) {
        return Optional.ofNullable(records.get(villagerId));
    }

    @Override
    public void touchMug(UUID villagerId, long gameTime) {
        CriminalVillagerRecord record = records.get(villagerId);
        // Only updates an existing entry; mugging by a villager without a job record stores
        // nothing.
        if (record == null || !writable.getAsBoolean()) return;
        dirty.run();
        records.put(villagerId, record.withMug(gameTime));
    }

    @Override
    public Collection<CriminalVillagerRecord> all() {
        // An immutable snapshot, so callers cannot alter the store through it.
        return List.copyOf(records.values());
    }

    public void save(CompoundTag root) {
        ListTag list = new ListTag();
        records.values().forEach(record -> list.add(record.save()));
        root.put("criminalVillagers", list);
    }

    public void load(CompoundTag root, BiConsumer<String, CompoundTag> quarantine) {
        // Load replaces the whole store rather than merging into it.
        records.clear();
        ListTag list = root.getList("criminalVillagers", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CriminalVillagerRecord record = CriminalVillagerRecord.load(list.getCompound(i));
            // Unreadable records and those past the cap go to quarantine; a later record with a
            // repeated villager id replaces the earlier one.
            if (record != null && records.size() < MAX_RECORDS) {
                records.put(record.villagerId(), record);
            } else {
                quarantine.accept("criminal villager", list.getCompound(i));
            }
        }
    }
}
