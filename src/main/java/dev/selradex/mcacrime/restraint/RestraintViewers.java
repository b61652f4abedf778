/*
 * Keeps a process-wide map from each viewer UUID to an insertion-ordered set of the subject UUIDs
 * it tracks, capped per viewer. startTracking and stopTracking edit one set, tracking and tracked
 * read it, and forget and clear drop whole entries. The outer map is concurrent, and each set is
 * synchronized.
 */
package dev.selradex.mcacrime.restraint;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/** Bounded index from a viewer to the subjects it tracks. */
public final class RestraintViewers {
    public static final int MAX_TRACKED_PER_VIEWER = 4_096;

    private static final Map<UUID, Set<UUID>> TRACKED = new ConcurrentHashMap<>();

    private RestraintViewers() {
    }

    public static void startTracking(@Nullable UUID viewer, @Nullable UUID subject) {
        // Null ids and a viewer tracking itself are ignored silently.
        if (viewer == null || subject == null || viewer.equals(subject)) {
            return;
        }
        Set<UUID> subjects = TRACKED.computeIfAbsent(viewer,
                id -> Collections.synchronizedSet(new LinkedHashSet<>()));
        // The size check, eviction and add run under one lock, so concurrent callers cannot push a
        // set past the cap.
        synchronized (subjects) {
            // With 4,096 subjects, adding a new one removes the first added; re-adding a known
            // subject evicts nothing and keeps its old position.
            if (subjects.size() >= MAX_TRACKED_PER_VIEWER && !subjects.contains(subject)) {
                // Insertion order makes this eviction oldest-first.
                Iterator<UUID> iterator = subjects.iterator();
                if (iterator.hasNext()) {
                    iterator.next();
                    iterator.remove();
                }
            }
            subjects.add(subject);
        }
    }

    public static void stopTracking(@Nullable UUID viewer, @Nullable UUID subject) {
        if (viewer == null || subject == null) {
            return;
        }
        Set<UUID> subjects = TRACKED.get(viewer);
        if (subjects != null) {
            // An emptied set stays in the map until forget or clear removes the viewer.
            subjects.remove(subject);
        }
    }

    public static boolean tracking(@Nullable UUID viewer, @Nullable UUID subject) {
        if (viewer == null || subject == null) {
            return false;
        }
        Set<UUID> subjects = TRACKED.get(viewer);
        return subjects != null && subjects.contains(subject);
    }

    /** Returns a point-in-time snapshot of the subjects the viewer tracks. */
    public static Set<UUID> tracked(@Nullable UUID viewer) {
        Set<UUID> subjects = viewer == null ? null : TRACKED.get(viewer);
        if (subjects == null) {
            return Set.of();
        }
        synchronized (subjects) {
            // Copying under the lock keeps iteration consistent, and the caller gets an
            // unmodifiable set.
            return Set.copyOf(subjects);
        }
    }

    public static void forget(@Nullable UUID viewer) {
        if (viewer != null) {
            TRACKED.remove(viewer);
        }
    }

    public static void clear() {
        TRACKED.clear();
    }

    public static int viewers() {
        // Counts viewers that have an entry, including those whose sets are empty.
        return TRACKED.size();
    }
}
