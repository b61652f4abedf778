package dev.selradex.mcacrime.guard;

/**
 * Tenure-based standing.
 *
 * <p>A guard's rank is derived from the number of completed tasks rather than stored.
 *
 * <p>Ordinal order is ascending, so {@code >=} means "at least this rank".
 */
public enum GuardRank {
    RECRUIT(0, "recruit"),
    WATCHMAN(3, "watchman"),
    CONSTABLE(8, "constable"),
    SERGEANT(15, "sergeant"),
    CAPTAIN(30, "captain");

    private final int minCompleted;
    private final String id;

    GuardRank(int minCompleted, String id) {
        this.minCompleted = minCompleted;
        this.id = id;
    }

    /** Completed tasks required for this rank. */
    public int minCompleted() {
        return minCompleted;
    }

    public String id() {
        return id;
    }

    public String translationKey() {
        return "mcacrime.guard.rank." + id;
    }

    /** The highest rank whose threshold {@code completedTasks} meets. */
    public static GuardRank forCompleted(int completedTasks) {
        // Depends on the constants being declared in ascending minCompleted order, with the last
        // match winning. For example, 10 tasks reaches CONSTABLE (8) but not SERGEANT (15). Zero
        // or negative counts stay RECRUIT.
        GuardRank best = RECRUIT;
        for (GuardRank rank : values()) {
            if (completedTasks >= rank.minCompleted) {
                best = rank;
            }
        }
        return best;
    }
}
