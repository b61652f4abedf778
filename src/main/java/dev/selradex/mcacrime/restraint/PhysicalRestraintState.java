/*
 * One subject's worn restraints, slot by slot. Immutable: with and without return a changed copy.
 * Saved in the restraint store of the crime world data.
 */
package dev.selradex.mcacrime.restraint;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** The restraints one subject wears. */
public record PhysicalRestraintState(UUID subject, Map<RestraintSlot, AppliedRestraint> worn) {

    /**
     * Every state, including the copies that with and without build from an EnumMap, passes
     * through this constructor, which swaps the map for an unmodifiable copy so a held state
     * cannot be changed under the store. save writes one compound per worn slot, keyed by the
     * slot's enum name, and load reads them back into an EnumMap.
     */
    public PhysicalRestraintState {
        worn = worn.isEmpty() ? Map.of() : Map.copyOf(worn);
    }

    public Optional<AppliedRestraint> slot(RestraintSlot slot) {
        return Optional.ofNullable(worn.get(slot));
    }

    public boolean occupied(RestraintSlot slot) {
        return worn.containsKey(slot);
    }

    /** Whether anything is worn at all. */
    public boolean restrained() {
        return !worn.isEmpty();
    }

    PhysicalRestraintState with(RestraintSlot slot, AppliedRestraint restraint) {
        Map<RestraintSlot, AppliedRestraint> next = new EnumMap<>(RestraintSlot.class);
        next.putAll(worn);
        // Replaces whatever the slot held; bindToCustody relies on this to restamp a restraint
        // with a custody id.
        next.put(slot, restraint);
        return new PhysicalRestraintState(subject, next);
    }

    PhysicalRestraintState without(RestraintSlot slot) {
        Map<RestraintSlot, AppliedRestraint> next = new EnumMap<>(RestraintSlot.class);
        next.putAll(worn);
        next.remove(slot);
        return new PhysicalRestraintState(subject, next);
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("subject", subject);
        CompoundTag slots = new CompoundTag();
        // The key is the enum constant's name, so renaming a slot makes its saved entries
        // unreadable.
        worn.forEach((slot, restraint) -> slots.put(slot.name(), restraint.save()));
        tag.put("worn", slots);
        return tag;
    }

    static PhysicalRestraintState load(CompoundTag tag) {
        Map<RestraintSlot, AppliedRestraint> worn = new EnumMap<>(RestraintSlot.class);
        CompoundTag slots = tag.getCompound("worn");
        for (String key : slots.getAllKeys()) {
            // An unknown slot name or context makes valueOf throw; RestraintStore.load catches
            // that and quarantines the whole subject's state.
            worn.put(RestraintSlot.valueOf(key), AppliedRestraint.load(slots.getCompound(key)));
        }
        return new PhysicalRestraintState(tag.getUUID("subject"), worn);
    }
}
