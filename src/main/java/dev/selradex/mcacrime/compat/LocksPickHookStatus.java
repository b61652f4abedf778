/*
 * Keeps a process-wide, static record of whether the lock-picking hooks were applied, why they
 * were refused if not, and counters for pins, openings, abandoned attempts and judgements, all
 * summarized by describe. applied(String) clears any earlier refusal, and refused() is ignored
 * once a layout is set, so a late refusal cannot mask a success. Counters are atomic and strings
 * volatile, so callers on other threads read current values.
 */
package dev.selradex.mcacrime.compat;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Whether Locks Reforged's lock-picking interface could be instrumented, and
 * counters for what was observed once it was.
 */
public final class LocksPickHookStatus {

    /**
     * An empty string means not applied, so applied(null) or applied("") leaves the hooks counted
     * as absent.
     */
    private static volatile String layout = "";     // non-empty = hooks applied
    private static volatile String refusal = "";    // why they were not

    private static final AtomicLong PINS = new AtomicLong();
    private static final AtomicLong COMMITS = new AtomicLong();
    private static final AtomicLong ATTEMPTS = new AtomicLong();
    private static final AtomicLong UNATTRIBUTED = new AtomicLong();
    private static final AtomicLong CHARGED = new AtomicLong();
    private static volatile String lastAnswer = "";

    private LocksPickHookStatus() {
    }

    public static void applied(String layoutName) {
        layout = layoutName == null ? "" : layoutName;
        refusal = "";
    }

    public static void refused(String reason) {
        if (layout.isEmpty()) {
            refusal = reason == null ? "" : reason;
        }
    }

    public static void pin() {
        PINS.incrementAndGet();
    }

    public static void commit() {
        COMMITS.incrementAndGet();
    }

    public static void attempt() {
        ATTEMPTS.incrementAndGet();
    }

    /**
     * The charged and unattributed counters are bumped independently, so one judgement can raise
     * both or neither; lastAnswer is overwritten on every call, with null stored as empty.
     */
    public static void judged(String answer, boolean charged, boolean unattributed) {
        lastAnswer = answer == null ? "" : answer;
        if (charged) {
            CHARGED.incrementAndGet();
        }
        if (unattributed) {
            UNATTRIBUTED.incrementAndGet();
        }
    }

    public static boolean applied() {
        return !layout.isEmpty();
    }

    public static String layout() {
        return layout;
    }

    public static String refusal() {
        return refusal;
    }

    /**
     * When installed is false this message is returned whatever state was recorded; with no layout
     * and an empty refusal, a generic never-offered reason is shown.
     */
    public static String describe(boolean installed) {
        if (!installed) {
            return "pick hook: not installed (Locks Reforged absent)";
        }
        if (layout.isEmpty()) {
            return "pick hook: unavailable - "
                    + (refusal.isEmpty() ? "the lock-picking menu was never offered for instrumentation" : refusal)
                    + "; Locks Reforged picks are not observed and never charged";
        }
        return "pick hook: applied (" + layout + ")"
                + " pins=" + PINS.get()
                + " opened=" + COMMITS.get()
                + " abandoned=" + ATTEMPTS.get()
                + " charged=" + CHARGED.get()
                + " unattributed=" + UNATTRIBUTED.get()
                + (lastAnswer.isEmpty() ? "" : " last=" + lastAnswer);
    }

    /**
     * Clearing layout too means a later refused() call is recorded again.
     */
    public static void resetForTests() {
        layout = "";
        refusal = "";
        lastAnswer = "";
        PINS.set(0L);
        COMMITS.set(0L);
        ATTEMPTS.set(0L);
        UNATTRIBUTED.set(0L);
        CHARGED.set(0L);
    }
}
