/*
 * Keeps the live detention records by id and each device's occupancy generation, for the world
 * data. Every mutator asks the injected writable gate first and marks the data dirty.
 */
package dev.selradex.mcacrime.detention;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** The durable detention state. */
public final class DetentionStore {

    private final BooleanSupplier writable;
    private final Runnable dirty;
    private final Map<UUID, DetentionRecord> records = new LinkedHashMap<>();
    /** Last occupancy generation per device key ({@code dim/x,y,z}). */
    private final Map<String, Long> generations = new LinkedHashMap<>();

    public DetentionStore(BooleanSupplier writable, Runnable dirty) {
        this.writable = writable;
        this.dirty = dirty;
    }

    /**
     * Shared gate for the mutators. When the supplier says not writable, it returns false and
     * nothing is marked dirty. Otherwise the data is marked dirty before the caller changes the
     * map.
     */
    private boolean write() {
        if (!writable.getAsBoolean()) {
            return false;
        }
        dirty.run();
        return true;
    }

    /**
     * A live view in insertion order, so it reflects later puts and removes.
     */
    Collection<DetentionRecord> records() {
        return records.values();
    }

    DetentionRecord get(UUID id) {
        return records.get(id);
    }

    /** The next generation of the device, remembered. */
    long nextGeneration(String device) {
        // A device with no entry starts from 0, so its first call returns 1 and the next returns
        // 2.
        long next = generations.getOrDefault(device, 0L) + 1;
        generations.put(device, next);
        return next;
    }

    boolean put(DetentionRecord record) {
        if (!write()) {
            return false;
        }
        records.put(record.id(), record);
        return true;
    }

    DetentionRecord remove(UUID id) {
        // The gate is asked only when the id exists. A missing id returns null without marking
        // dirty, and a refused write also returns null.
        return records.containsKey(id) && write() ? records.remove(id) : null;
    }

    public void save(CompoundTag root) {
        ListTag list = new ListTag();
        records.values().forEach(record -> list.add(record.save()));
        root.put("detentions", list);
        CompoundTag counters = new CompoundTag();
        generations.forEach(counters::putLong);
        root.put("detentionGenerations", counters);
    }

    public void load(CompoundTag root, BiConsumer<String, CompoundTag> quarantine) {
        // Both maps are emptied first, so a load replaces the state instead of merging into it.
        records.clear();
        generations.clear();
        ListTag list = root.getList("detentions", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            DetentionRecord record = DetentionRecord.load(list.getCompound(i));
            if (record != null) {
                records.put(record.id(), record);
            } else {
                // An entry that DetentionRecord.load rejects is handed to quarantine with its raw
                // tag and is kept out of the live records.
                quarantine.accept("detention", list.getCompound(i));
            }
        }
        // When the key is absent, getCompound yields an empty tag, so no generations are restored.
        CompoundTag counters = root.getCompound("detentionGenerations");
        for (String key : counters.getAllKeys()) {
            generations.put(key, counters.getLong(key));
        }
    }
}
