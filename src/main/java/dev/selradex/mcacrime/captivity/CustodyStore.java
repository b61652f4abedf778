/*
 * The custody ledger as saved with the crime world data: one record per captive, in insertion
 * order. Mutators ask the writable switch first and mark the data dirty before changing the map, so
 * a read-only world refuses without touching anything. load replaces the contents; a record that
 * cannot be read is handed to the quarantine instead of being dropped silently.
 */
package dev.selradex.mcacrime.captivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Saved custody records, keyed by captive. */
public final class CustodyStore {

    private final BooleanSupplier writable;
    private final Runnable dirty;
    private final Map<UUID, CustodyRecord> records = new LinkedHashMap<>();

    public CustodyStore(BooleanSupplier writable, Runnable dirty) {
        this.writable = writable;
        this.dirty = dirty;
    }

    private boolean write() {
        if (!writable.getAsBoolean()) {
            return false;
        }
        dirty.run();
        return true;
    }

    @Nullable
    public CustodyRecord get(@Nullable UUID captive) {
        return captive == null ? null : records.get(captive);
    }

    /** A copy in insertion order, safe to iterate while the store changes. */
    public List<CustodyRecord> records() {
        return new ArrayList<>(records.values());
    }

    public boolean put(CustodyRecord record) {
        if (!write()) {
            return false;
        }
        records.put(record.getCaptive(), record);
        return true;
    }

    @Nullable
    public CustodyRecord remove(UUID captive) {
        if (!records.containsKey(captive) || !write()) {
            return null;
        }
        return records.remove(captive);
    }

    public void save(CompoundTag root) {
        ListTag list = new ListTag();
        for (CustodyRecord record : records.values()) {
            list.add(record.save());
        }
        root.put("custody", list);
    }

    public void load(CompoundTag root, BiConsumer<String, CompoundTag> quarantine) {
        records.clear();
        ListTag list = root.getList("custody", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            try {
                CustodyRecord record = CustodyRecord.load(tag);
                records.put(record.getCaptive(), record);
            } catch (RuntimeException unreadable) {
                quarantine.accept("custody", tag);
            }
        }
    }
}
