/*
 * Links damage to strikes so later damage handling can tell which hits belong to a recorded
 * strike. While the damage callback runs, strike() pushes the Strike onto a per-thread stack, so
 * covering() and open() can find it during nested handling on the same thread. Afterwards the
 * strike is kept in a shared, synchronized map keyed by DamageSource identity for REMEMBER_TICKS.
 * The map is pruned of expired entries and capped at MAX_REMEMBERED.
 */
package dev.selradex.mcacrime.justice;

import java.util.ArrayDeque;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ExecutionScope {

    /**
     * Game ticks that a finished strike stays matchable; a strike recorded at now=100 still covers
     * damage up to tick 140 inclusive.
     */
    public static final long REMEMBER_TICKS = 40L;
    private static final int MAX_REMEMBERED = 64;

    public record Strike(
            @Nullable UUID actor,
            UUID victim,
            DamageSource source,
            @Nullable UUID orderId,
            String device) {}

    private record Remembered(Strike strike, long until) {}

    private static final ThreadLocal<ArrayDeque<Strike>> OPEN =
            ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * Keyed by reference identity, so only the very same DamageSource object matches, not an equal
     * one.
     */
    private static final Map<DamageSource, Remembered> RECENT = new IdentityHashMap<>();

    private ExecutionScope() {}

    /**
     * A null strike, or one missing its victim or source, is not tracked and only runs damage; the
     * callback's result is always returned.
     */
    public static boolean strike(@Nullable Strike strike, long now, BooleanSupplier damage) {
        if (strike == null || strike.victim() == null || strike.source() == null) {
            return damage.getAsBoolean();
        }
        ArrayDeque<Strike> frames = OPEN.get();
        frames.push(strike);
        try {
            return damage.getAsBoolean();
        } finally {
            // Pops when the strike is on top; otherwise remove() takes it out from below another
            // frame, so the stack holds only strikes still running.
            if (frames.peek() == strike) frames.pop();
            else frames.remove(strike);
            // Drops the thread's deque once it is empty, so idle threads keep no stack.
            if (frames.isEmpty()) OPEN.remove();
            // Keep the strike briefly so damage resolved after this call can still be attributed to it.
            synchronized (RECENT) {
                prune(now);
                // If pruning still leaves the map full, the first key in iteration order is
                // removed to make room.
                if (RECENT.size() >= MAX_REMEMBERED) {
                    Iterator<DamageSource> oldest = RECENT.keySet().iterator();
                    oldest.next();
                    oldest.remove();
                }
                // A later strike with the same source object replaces the earlier entry.
                RECENT.put(strike.source(), new Remembered(strike, now + REMEMBER_TICKS));
            }
        }
    }

    @Nullable
    public static Strike covering(@Nullable LivingEntity victim, @Nullable DamageSource source) {
        return victim == null ? null :
                covering(victim.getUUID(), victim.level().getGameTime(), source);
    }

    @Nullable
    static Strike covering(@Nullable UUID victim, long now, @Nullable DamageSource source) {
        // Open frames on this thread are checked first by source identity and victim, then the
        // remembered entry, which is valid while now <= until.
        if (victim == null || source == null) return null;
        for (Strike strike : OPEN.get()) {
            if (strike.source() == source && strike.victim().equals(victim)) return strike;
        }
        synchronized (RECENT) {
            Remembered remembered = RECENT.get(source);
            return remembered != null && remembered.strike().victim().equals(victim)
                    && now <= remembered.until() ? remembered.strike() : null;
        }
    }

    @Nullable
    public static Strike open(@Nullable LivingEntity victim, @Nullable UUID actor) {
        return victim == null ? null : open(victim.getUUID(), actor);
    }

    @Nullable
    static Strike open(@Nullable UUID victim, @Nullable UUID actor) {
        if (victim == null || actor == null) return null;
        for (Strike strike : OPEN.get()) {
            if (actor.equals(strike.actor()) && strike.victim().equals(victim)) return strike;
        }
        return null;
    }

    private static void prune(long now) {
        // An entry expires once until < now, which agrees with covering's now <= until check.
        RECENT.values().removeIf(remembered -> remembered.until() < now);
    }

    /**
     * Clears only the remembered strikes; the per-thread open frames are not affected.
     */
    public static void clear() {
        synchronized (RECENT) { RECENT.clear(); }
    }
}
