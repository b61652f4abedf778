/*
 * Maps a cell's age and occupancy to a lifecycle decision, keeping no state, so callers can invoke
 * it in any order.
 */
package dev.selradex.mcacrime.jail;

/** Pure occupancy-aware lifetime/retention decision. */
public final class CellExpiry {

    public enum Occupancy { NONE, ACTIVE, AWAY }

    public enum Decision { KEEP, RETAIN_ACTIVE, RETAIN_AWAY, RECLAIM_AWAY, DISMANTLE }

    private CellExpiry() {}

    /**
     * Decide what to do for a cell of the given age. A non-positive
     * lifetime or an age still within lifetime is always KEEP. After expiry:
     * ACTIVE → RETAIN_ACTIVE; NONE → DISMANTLE; AWAY → RETAIN_AWAY while
     * age < lifetime+retention, then RECLAIM_AWAY.
     */
    public static Decision decide(Occupancy occupancy, long age,
                                  long lifetime, long retention) {
        if (lifetime <= 0 || age < lifetime) return Decision.KEEP;
        // A null occupancy counts as NONE, so an expired cell is dismantled.
        Occupancy o = occupancy == null ? Occupancy.NONE : occupancy;
        return switch (o) {
            case ACTIVE -> Decision.RETAIN_ACTIVE;
            case NONE -> Decision.DISMANTLE;
            // Comparing the overrun avoids overflowing lifetime+retention, and negative retention
            // clamps to zero, so the cell is reclaimed at once. With lifetime 100 and retention
            // 20, age 115 gives RETAIN_AWAY and age 120 gives RECLAIM_AWAY.
            case AWAY -> age - lifetime < Math.max(0L, retention)
                    ? Decision.RETAIN_AWAY : Decision.RECLAIM_AWAY;
        };
    }
}
