/*
 * Judges whether a non-lethal hit on a protected NPC can be let go, and keeps per-instance memory
 * so the same leniency is not granted over and over. peek runs an ordered chain of checks and
 * returns the first refusing Verdict, or FORGIVEN; assess runs peek and then records the outcome.
 * lastHarm holds the last tick of each attacker/victim pair, and forgiven holds each attacker's
 * recent forgiven victims. expire prunes both by a tick window.
 */
package dev.selradex.mcacrime.detect;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Decides whether a blow against a protected villager is a first, minor harm
 * that may be forgiven before a crime is recorded.
 */
public final class MinorHarmPolicy {
    /**
     * When either map reaches its cap, the entry at the front of insertion order is evicted first.
     */
    private static final int MAX_PAIRS = 4096;
    private static final int MAX_ATTACKERS = 1024;

    public record Settings(boolean enabled, double maxDamage, long windowTicks, int maxVictimsPerWindow) {
        public static final Settings OFF = new Settings(false, 0.0, 0L, 0);
    }

    public record Eligibility(boolean protectedNpcVictim, boolean directOrProjectile, boolean mugging, boolean victimRemembersAttacker) {}

    public record Facts(UUID attacker, UUID victim, long at, double amount, boolean lethal, Eligibility eligibility) {}

    /**
     * Each value other than FORGIVEN names the check in peek that refused, listed in the order
     * they are tested.
     */
    public enum Verdict {
        FORGIVEN,
        DISABLED,
        LETHAL,
        NO_DAMAGE,
        TOO_HEAVY,
        NOT_PROTECTED,
        NOT_OWN_HIT,
        MUGGING,
        GRIEVANCE,
        REPEATED,
        VICTIM_CAP;

        public boolean forgiven() {
            return this == FORGIVEN;
        }
    }

    private record Pair(UUID attacker, UUID victim) {}
    private record Forgiven(UUID victim, long at) {}

    private final Map<Pair, Long> lastHarm = new LinkedHashMap<>();
    private final Map<UUID, Deque<Forgiven>> forgiven = new LinkedHashMap<>();

    /** Evaluate without recording. */
    public Verdict peek(Settings settings, Facts facts) {
        // A null settings or facts reports DISABLED, which also lets assess return before it reads
        // facts.
        if (settings == null || facts == null || !settings.enabled()) return Verdict.DISABLED;
        if (facts.lethal()) return Verdict.LETHAL;
        // NaN, infinite, zero and negative amounts are all NO_DAMAGE; an amount exactly equal to
        // maxDamage still passes.
        if (!Double.isFinite(facts.amount()) || facts.amount() <= 0.0) return Verdict.NO_DAMAGE;
        if (facts.amount() > settings.maxDamage()) return Verdict.TOO_HEAVY;

        Eligibility eligibility = facts.eligibility();
        if (eligibility == null || !eligibility.protectedNpcVictim()) return Verdict.NOT_PROTECTED;
        if (!eligibility.directOrProjectile()) return Verdict.NOT_OWN_HIT;
        if (eligibility.mugging()) return Verdict.MUGGING;
        if (eligibility.victimRemembersAttacker()) return Verdict.GRIEVANCE;

        Long last = lastHarm.get(new Pair(facts.attacker(), facts.victim()));
        // A second hit on the same victim inside the window is REPEATED even if the first was
        // refused, because assess records every enabled non-lethal outcome.
        if (last != null && within(last, facts.at(), settings.windowTicks())) return Verdict.REPEATED;

        // Counts distinct forgiven victims in the window: with maxVictimsPerWindow 2 and victims A
        // and B already forgiven, a blow on C is VICTIM_CAP; a cap of 0 refuses everyone.
        if (forgivenInWindow(facts.attacker(), facts.at(), settings.windowTicks()) >= settings.maxVictimsPerWindow()) {
            return Verdict.VICTIM_CAP;
        }
        return Verdict.FORGIVEN;
    }

    /**
     * Evaluate and record an encounter. Every non-lethal, enabled encounter is
     * remembered for its attacker/victim pair; forgiven ones also count towards
     * the attacker's victim cap.
     */
    public Verdict assess(Settings settings, Facts facts) {
        Verdict verdict = peek(settings, facts);
        if (verdict == Verdict.DISABLED || facts.lethal()) return verdict;

        remember(new Pair(facts.attacker(), facts.victim()), facts.at());
        if (verdict.forgiven()) {
            Deque<Forgiven> victims = forgiven.computeIfAbsent(facts.attacker(), unused -> new ArrayDeque<>());
            victims.addLast(new Forgiven(facts.victim(), facts.at()));
            while (victims.size() > 16) victims.removeFirst();
            // computeIfAbsent does not move an existing attacker, so the one dropped is the
            // earliest first added, not the least recently active.
            if (forgiven.size() > MAX_ATTACKERS) {
                Iterator<UUID> oldest = forgiven.keySet().iterator();
                oldest.next();
                oldest.remove();
            }
        }
        return verdict;
    }

    public void expire(long now, long windowTicks) {
        // Entries stamped later than now also fail within and are dropped.
        lastHarm.values().removeIf(at -> !within(at, now, windowTicks));
        Iterator<Deque<Forgiven>> iterator = forgiven.values().iterator();
        while (iterator.hasNext()) {
            Deque<Forgiven> victims = iterator.next();
            victims.removeIf(entry -> !within(entry.at(), now, windowTicks));
            if (victims.isEmpty()) iterator.remove();
        }
    }

    public int size() {
        // Counts only remembered pairs, not forgiven entries.
        return lastHarm.size();
    }

    private int forgivenInWindow(UUID attacker, long now, long windowTicks) {
        Deque<Forgiven> victims = forgiven.get(attacker);
        if (victims == null) return 0;
        return (int) victims.stream()
                .filter(entry -> within(entry.at(), now, windowTicks))
                .map(Forgiven::victim)
                .distinct()
                .count();
    }

    private void remember(Pair pair, long at) {
        // Removing before putting moves the pair to the end, so eviction drops the pair harmed
        // least recently.
        lastHarm.remove(pair);
        if (lastHarm.size() >= MAX_PAIRS) {
            Iterator<Pair> oldest = lastHarm.keySet().iterator();
            oldest.next();
            oldest.remove();
        }
        lastHarm.put(pair, at);
    }

    private static boolean within(long at, long now, long windowTicks) {
        // Half-open window: at 100 with windowTicks 20 covers now 100 through 119; a windowTicks
        // of zero or less matches nothing, so nothing is REPEATED or counted.
        return now >= at && now - at < windowTicks;
    }
}
