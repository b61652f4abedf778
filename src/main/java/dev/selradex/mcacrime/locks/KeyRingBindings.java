/*
 * Reads and rewrites two data components on a key-ring stack: an ordered list of key bindings, and
 * a map of nicknames keyed by lock id. Stack-level methods read the component into an immutable
 * copy and wrap it in an ArrayList. They then apply one of the pure list operations at the bottom
 * and write the whole list back. Label writes are filtered against the bindings the ring holds at
 * that moment, which is why remove writes bindings before labels. Null or empty stacks read as
 * empty and ignore writes.
 */
package dev.selradex.mcacrime.locks;

import dev.selradex.mcacrime.state.CrimeDataComponents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Operations over a key ring's binding list and its per-lock nicknames. A ring stores only bindings
 * and labels; capacity is clamped to {@link #MAX_CAPACITY}, and a full ring refuses a new binding
 * rather than discarding an old one.
 */
public final class KeyRingBindings {
    /**
     * Hard ceiling applied by clampCapacity: any requested capacity above it behaves as 64.
     */
    public static final int MAX_CAPACITY = 64;

    private KeyRingBindings() {
    }

    public static List<KeyBinding> read(@Nullable ItemStack ring) {
        if (ring == null || ring.isEmpty()) {
            return List.of();
        }
        // A null or empty stack and an absent component all read as an empty immutable list;
        // otherwise the stored list is copied, so callers cannot change the component through the
        // result.
        var stored = ring.get(CrimeDataComponents.KEY_RING_CONTENTS.get());
        return stored == null ? List.of() : List.copyOf(stored);
    }

    /**
     * Writes the ring's contents. An empty list removes the component rather than storing {@code []},
     * so an emptied ring is indistinguishable from one never written.
     */
    public static void write(@Nullable ItemStack ring, @Nullable List<KeyBinding> bindings) {
        if (ring == null || ring.isEmpty()) {
            return;
        }
        if (bindings == null || bindings.isEmpty()) {
            ring.remove(CrimeDataComponents.KEY_RING_CONTENTS.get());
        } else {
            // Stores an immutable copy, so later changes to the caller's list do not reach the
            // stack.
            ring.set(CrimeDataComponents.KEY_RING_CONTENTS.get(), List.copyOf(bindings));
        }
    }

    /** A ring's per-lock nicknames, keyed by the lock they nickname. An absent component means none. */
    public static Map<UUID, Component> labels(@Nullable ItemStack ring) {
        if (ring == null || ring.isEmpty()) {
            return Map.of();
        }
        var stored = ring.get(CrimeDataComponents.KEY_RING_LABELS.get());
        return stored == null ? Map.of() : Map.copyOf(stored);
    }

    /**
     * Writes the ring's nicknames. Only labels for locks the ring still holds are kept, so removing a
     * lock never strands a nickname pointing at nothing.
     */
    public static void writeLabels(@Nullable ItemStack ring, @Nullable Map<UUID, Component> labels) {
        if (ring == null || ring.isEmpty()) {
            return;
        }
        // Labels are rebuilt by walking the ring's current bindings rather than the given map, so
        // any key with no matching binding is dropped, and a null map clears every label.
        Map<UUID, Component> kept = new HashMap<>();
        if (labels != null) {
            // read(ring) sees only bindings already written, so callers must write the new
            // bindings before calling this for the filter to use them.
            for (KeyBinding binding : read(ring)) {
                Component label = labels.get(binding.lockId());
                if (label != null) {
                    kept.put(binding.lockId(), label);
                }
            }
        }
        if (kept.isEmpty()) {
            ring.remove(CrimeDataComponents.KEY_RING_LABELS.get());
        } else {
            ring.set(CrimeDataComponents.KEY_RING_LABELS.get(), Map.copyOf(kept));
        }
    }

    public static int count(@Nullable ItemStack ring) {
        return read(ring).size();
    }

    public static boolean holds(@Nullable ItemStack ring, @Nullable UUID lockId) {
        return indexOf(read(ring), lockId) >= 0;
    }

    public static Optional<KeyBinding> find(@Nullable ItemStack ring, @Nullable UUID lockId) {
        return find(read(ring), lockId);
    }

    public static Optional<KeyBinding> opening(@Nullable ItemStack ring, @Nullable LockRecord lock) {
        return opening(read(ring), lock);
    }

    /**
     * Read-copy-mutate-write in one step. Returns {@code true} only when the ring actually changed, so a
     * caller can charge or report from that single answer rather than re-reading the component.
     */
    public static boolean add(@Nullable ItemStack ring, @Nullable KeyBinding binding, int capacity) {
        if (ring == null || ring.isEmpty()) {
            return false;
        }
        // read returns an immutable list, so it is wrapped in an ArrayList before the pure add can
        // append to it; the stack is only rewritten when that add succeeds.
        List<KeyBinding> bindings = new ArrayList<>(read(ring));
        if (!add(bindings, binding, capacity)) {
            return false;
        }
        write(ring, bindings);
        return true;
    }

    /** Replaces by lock identity, refusing to add a lock the ring does not hold - use {@link #add}. */
    public static boolean replace(@Nullable ItemStack ring, @Nullable KeyBinding binding) {
        if (ring == null || ring.isEmpty() || binding == null) {
            return false;
        }
        List<KeyBinding> bindings = new ArrayList<>(read(ring));
        int index = indexOf(bindings, binding.lockId());
        if (index < 0) {
            return false;
        }
        // The replaced binding keeps its position in the list; only the entry with the same lock
        // id is swapped.
        bindings.set(index, binding);
        write(ring, bindings);
        return true;
    }

    /** Also forgets the lock's nickname, so a removed lock leaves nothing behind naming it. */
    public static boolean remove(@Nullable ItemStack ring, @Nullable UUID lockId) {
        if (ring == null || ring.isEmpty()) {
            return false;
        }
        List<KeyBinding> bindings = new ArrayList<>(read(ring));
        if (!remove(bindings, lockId)) {
            return false;
        }
        write(ring, bindings);
        // Must follow the bindings write: writeLabels filters the existing labels against the
        // freshly written bindings, and that is what drops the removed lock's nickname.
        writeLabels(ring, labels(ring));
        return true;
    }

    /** Whether one more binding fits a ring capped at {@code capacity}. */
    public static boolean hasRoom(@Nullable ItemStack ring, int capacity) {
        // Example: a capacity of 10 with 10 bindings gives 10 < 10, so false; a capacity of 100 is
        // clamped to 64 first.
        return count(ring) < clampCapacity(capacity);
    }

    // --- Pure list operations ---

    public static int indexOf(@Nullable List<KeyBinding> bindings, @Nullable UUID lockId) {
        if (bindings == null || lockId == null) {
            return -1;
        }
        // Linear scan that returns the first match; add refuses duplicates, so a list built only
        // through add holds at most one entry per lock.
        for (int i = 0; i < bindings.size(); i++) {
            if (lockId.equals(bindings.get(i).lockId())) {
                return i;
            }
        }
        return -1;
    }

    public static Optional<KeyBinding> find(@Nullable List<KeyBinding> bindings, @Nullable UUID lockId) {
        int index = indexOf(bindings, lockId);
        // A non-negative index means bindings was non-null, so the get cannot run on a null list.
        return index < 0 ? Optional.empty() : Optional.of(bindings.get(index));
    }

    public static Optional<KeyBinding> opening(@Nullable List<KeyBinding> bindings, @Nullable LockRecord lock) {
        if (lock == null) {
            return Optional.empty();
        }
        // The binding must name THIS lock AND still open it - a stale binding names the lock but does not open it.
        return find(bindings, lock.lockId()).filter(binding -> binding.opens(lock));
    }

    /**
     * Appends the binding, or refuses and leaves the list untouched if it is full or already holds that
     * lock. Returns whether the binding was added.
     */
    public static boolean add(@Nullable List<KeyBinding> bindings, @Nullable KeyBinding binding, int capacity) {
        if (bindings == null || binding == null) {
            return false;
        }
        // Capacity is checked before duplicates, and a capacity of zero or below clamps to 0 and
        // refuses every binding.
        if (bindings.size() >= clampCapacity(capacity)) {
            return false;
        }
        for (KeyBinding existing : bindings) {
            if (existing.lockId().equals(binding.lockId())) {
                return false;
            }
        }
        bindings.add(binding);
        return true;
    }

    public static Optional<KeyBinding> removeLast(@Nullable List<KeyBinding> bindings) {
        if (bindings == null || bindings.isEmpty()) {
            return Optional.empty();
        }
        // Removes the most recently appended binding, since add always appends at the end.
        return Optional.of(bindings.remove(bindings.size() - 1));
    }

    public static boolean remove(@Nullable List<KeyBinding> bindings, @Nullable UUID lockId) {
        int index = indexOf(bindings, lockId);
        if (index < 0) {
            return false;
        }
        // indexOf returns -1 for a null list, so reaching here means bindings is non-null.
        bindings.remove(index);
        return true;
    }

    public static int clampCapacity(int capacity) {
        // Example: 100 becomes 64, -5 becomes 0, and 12 stays 12.
        return Math.max(0, Math.min(MAX_CAPACITY, capacity));
    }
}
