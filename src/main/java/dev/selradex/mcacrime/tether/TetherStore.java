/*
 * Every tether as saved with the crime world data, by id, and the index the tether code reads:
 * tethers by holder and by subject. Mutators ask the writable switch first and mark the data dirty;
 * load replaces the contents and quarantines what it cannot read.
 */
package dev.selradex.mcacrime.tether;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Saved tethers and their lookups. */
public final class TetherStore {

    private final BooleanSupplier writable;
    private final Runnable dirty;
    private final Map<UUID, TetherRecord> tethers = new LinkedHashMap<>();

    public TetherStore(BooleanSupplier writable, Runnable dirty) {
        this.writable = writable;
        this.dirty = dirty;
    }

    public List<TetherRecord> all() {
        return new ArrayList<>(tethers.values());
    }

    public List<TetherRecord> forHolder(UUID holder) {
        return tethers.values().stream().filter(tether -> tether.holder().equals(holder)).toList();
    }

    public List<TetherRecord> forSubject(UUID subject) {
        return tethers.values().stream().filter(tether -> tether.subject().equals(subject)).toList();
    }

    /** Inserts or replaces by id. */
    public boolean put(TetherRecord tether) {
        if (!writable.getAsBoolean()) {
            return false;
        }
        dirty.run();
        tethers.put(tether.id(), tether);
        return true;
    }

    public boolean remove(UUID tetherId) {
        if (!tethers.containsKey(tetherId) || !writable.getAsBoolean()) {
            return false;
        }
        dirty.run();
        tethers.remove(tetherId);
        return true;
    }

    public void save(CompoundTag root) {
        ListTag list = new ListTag();
        for (TetherRecord tether : tethers.values()) {
            list.add(tether.save());
        }
        root.put("tethers", list);
    }

    public void load(CompoundTag root, BiConsumer<String, CompoundTag> quarantine) {
        tethers.clear();
        ListTag list = root.getList("tethers", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            try {
                TetherRecord tether = TetherRecord.load(tag);
                tethers.put(tether.id(), tether);
            } catch (RuntimeException unreadable) {
                quarantine.accept("tethers", tag);
            }
        }
    }
}
