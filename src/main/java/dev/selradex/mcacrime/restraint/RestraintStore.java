/*
 * Every subject's worn restraints as saved with the crime world data, keyed by subject. An emptied
 * state is removed rather than kept. Mutators ask the writable switch first and mark the data dirty
 * before changing the map; load replaces the contents and quarantines what it cannot read.
 */
package dev.selradex.mcacrime.restraint;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Saved physical restraint states, keyed by subject. */
public final class RestraintStore {

    private final BooleanSupplier writable;
    private final Runnable dirty;
    private final Map<UUID, PhysicalRestraintState> states = new LinkedHashMap<>();

    public RestraintStore(BooleanSupplier writable, Runnable dirty) {
        this.writable = writable;
        this.dirty = dirty;
    }

    @Nullable
    public PhysicalRestraintState get(@Nullable UUID subject) {
        return subject == null ? null : states.get(subject);
    }

    /** Stores the state, or drops the subject's entry when nothing is worn. */
    boolean put(PhysicalRestraintState state) {
        if (!writable.getAsBoolean()) {
            return false;
        }
        dirty.run();
        if (state.restrained()) {
            states.put(state.subject(), state);
        } else {
            states.remove(state.subject());
        }
        return true;
    }

    public void save(CompoundTag root) {
        ListTag list = new ListTag();
        for (PhysicalRestraintState state : states.values()) {
            list.add(state.save());
        }
        root.put("restraints", list);
    }

    public void load(CompoundTag root, BiConsumer<String, CompoundTag> quarantine) {
        states.clear();
        ListTag list = root.getList("restraints", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            try {
                PhysicalRestraintState state = PhysicalRestraintState.load(tag);
                states.put(state.subject(), state);
            } catch (RuntimeException unreadable) {
                quarantine.accept("restraints", tag);
            }
        }
    }
}
