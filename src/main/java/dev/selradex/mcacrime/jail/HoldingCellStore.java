/*
 * Keeps the temporary holding cells by prisoner for the world data. Every mutator asks the
 * injected writable gate first and marks the data dirty.
 */
package dev.selradex.mcacrime.jail;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** The durable holding cells. */
public final class HoldingCellStore {

    /**
     * Checked before every change; when it answers false, the store refuses the change and leaves
     * its map untouched.
     */
    private final BooleanSupplier writable;
    private final Runnable dirty;
    /**
     * Keyed by prisoner, so a prisoner has at most one cell: put replaces an older cell, and save
     * writes cells in insertion order.
     */
    private final Map<UUID, HoldingCell> cells = new LinkedHashMap<>();

    public HoldingCellStore(BooleanSupplier writable, Runnable dirty) {
        this.writable = writable;
        this.dirty = dirty;
    }

    /**
     * Marks the data dirty before the caller mutates and tells it whether it may mutate at all.
     */
    private boolean write() {
        if (!writable.getAsBoolean()) {
            return false;
        }
        dirty.run();
        return true;
    }

    HoldingCell get(UUID prisoner) {
        return cells.get(prisoner);
    }

    boolean put(HoldingCell cell) {
        if (!write()) {
            return false;
        }
        cells.put(cell.prisoner(), cell);
        return true;
    }

    HoldingCell remove(UUID prisoner) {
        // containsKey comes first, so an absent prisoner neither consults the gate nor marks the
        // data dirty. Null results both when there is no cell and when the data is read-only.
        return cells.containsKey(prisoner) && write() ? cells.remove(prisoner) : null;
    }

    public void save(CompoundTag root) {
        ListTag list = new ListTag();
        cells.values().forEach(cell -> list.add(cell.save()));
        root.put("holdingCells", list);
    }

    public void load(CompoundTag root, BiConsumer<String, CompoundTag> quarantine) {
        // Loading clears the map first. A malformed entry is handed to quarantine and skipped, and
        // the rest still load. If a prisoner appears twice, the later entry wins.
        cells.clear();
        ListTag list = root.getList("holdingCells", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            try {
                HoldingCell cell = HoldingCell.load(list.getCompound(i));
                cells.put(cell.prisoner(), cell);
            } catch (RuntimeException malformed) {
                quarantine.accept("holding cell", list.getCompound(i));
            }
        }
    }
}
