/*
 * Caches the local player's guard commission and task snapshot from the server and runs three
 * local countdowns between snapshots: task time, the ping line, and the celebration banner. update
 * replaces the snapshot and reloads or arms the countdowns, and tick decrements them once per
 * client tick. The accessors read either the snapshot or the local counters, so the GUI never has
 * to poll the server.
 */
package dev.selradex.mcacrime.client;

import dev.selradex.mcacrime.network.GuardStatusS2CPacket;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Cached snapshot of the local player's guard commission and active task,
 * updated from {@link dev.selradex.mcacrime.network.GuardStatusS2CPacket}.
 *
 * <p>Holds a local copy of the tick countdown so the GUI can visually tick
 * between server snapshots without polling.
 */
public final class ClientGuardData {
    /**
     * Starts as the empty snapshot and is never set to null, which lets the accessors call it
     * directly without null checks.
     */
    private static volatile GuardStatusS2CPacket current = GuardStatusS2CPacket.empty();
    private static volatile long localTicksRemaining = 0L;
    /** Ticks remaining on the compass target line after a Ping action. */
    private static volatile int localPingTicks = 0;
    /** Ticks remaining in the celebration banner after a waypoint is reached. */
    private static volatile int celebrationTicks = 0;
    /** Position the celebration banner is anchored to. Null when no active celebration. */
    private static volatile @Nullable BlockPos celebrationPos = null;

    private ClientGuardData() {}

    public static void update(GuardStatusS2CPacket packet) {
        GuardStatusS2CPacket safe = packet == null ? GuardStatusS2CPacket.empty() : packet;
        current = safe;
        // Overwritten on every snapshot, so the local countdown is corrected from the server each
        // time one arrives.
        localTicksRemaining = safe.ticksRemaining();
        // Prefer server-authoritative ping countdown when provided; otherwise
        // wipe the local countdown once there is no task, so a stale value
        // from a previous ping cannot leak into a later snapshot.
        if (safe.pingTicks() > 0) {
            localPingTicks = safe.pingTicks();
        } else if (!safe.hasTask()) {
            // If the snapshot has zero ping ticks but a task is still active, the running local
            // ping countdown continues from where it was.
            localPingTicks = 0;
        }
        // Celebration: a non-null lastReachedPos arms the celebration timer
        // atomically with the snapshot, so the renderer doesn't have to
        // diff against a previous position to decide when to fire.
        if (safe.lastReachedPos() != null) {
            celebrationPos = safe.lastReachedPos();
            // 40 ticks is two seconds at Minecraft's 20 ticks per second. Every snapshot that
            // carries a reached position re-arms the timer to the full 40.
            celebrationTicks = 40;
        }
    }

    public static void clear() {
        current = GuardStatusS2CPacket.empty();
        localTicksRemaining = 0L;
        localPingTicks = 0;
        celebrationTicks = 0;
        celebrationPos = null;
    }

    /** Called once per client tick to drive local countdowns. */
    public static void tick() {
        // Each counter stops at zero and never goes negative.
        if (localTicksRemaining > 0L) localTicksRemaining--;
        if (localPingTicks > 0) localPingTicks--;
        if (celebrationTicks > 0) {
            celebrationTicks--;
            // The anchor is dropped on the same tick the timer runs out.
            if (celebrationTicks == 0) celebrationPos = null;
        }
    }

    public static GuardStatusS2CPacket current() { return current; }
    public static boolean hasCommission() { return current.hasCommission(); }
    public static boolean onDuty() { return current.onDuty(); }
    public static boolean hasTask() { return current.hasTask(); }
    /** True when the active task is a patrol. */
    public static boolean isPatrol() {
        // Putting the literal first makes the comparison safe even when taskKind is null.
        return current.hasTask() && "patrol".equals(current.taskKind());
    }

    /** Village + rank header for the GUI. */
    public static String villageName() { return current.villageName(); }
    public static String rankKey() { return current.rankKey(); }
    public static int completedTasks() { return current.completedTasks(); }
    public static long unpaidEmeralds() { return current.unpaidEmeralds(); }

    public static String taskKind() { return current.taskKind(); }
    public static ResourceLocation taskDimension() { return current.taskDimension(); }
    public static String taskSummary() { return current.taskSummary(); }
    public static long ticksRemaining() { return localTicksRemaining; }
    public static int progress() { return current.progress(); }

    /** Waypoint accessors. */
    public static List<BlockPos> waypoints() { return current.waypoints(); }
    public static String labelAt(int index) {
        List<String> labels = current.waypointLabels();
        // An out-of-range index returns an empty string rather than throwing.
        return index >= 0 && index < labels.size() ? labels.get(index) : "";
    }
    public static @Nullable BlockPos nextWaypoint() {
        List<BlockPos> pts = current.waypoints();
        int idx = current.progress();
        // Progress is used as the index of the next unreached waypoint. With 3 waypoints, progress
        // 2 returns the third waypoint, while progress 3 returns null because every waypoint has
        // been reached.
        return idx >= 0 && idx < pts.size() ? pts.get(idx) : null;
    }
    public static boolean pingActive() { return localPingTicks > 0; }
    public static int pingTicks() { return localPingTicks; }
    /** Position to anchor the celebration banner to, or null if no celebration is live. */
    public static @Nullable BlockPos celebrationPos() {
        // Returns null once the timer expires, even before tick has cleared the stored position.
        return celebrationTicks > 0 ? celebrationPos : null;
    }
}
