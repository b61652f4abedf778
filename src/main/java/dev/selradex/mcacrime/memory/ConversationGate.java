/*
 * Decides whether a victim will talk to a given perpetrator. decide keeps only that perpetrator's
 * memories that still block, then returns REFUSE for the strongest unapologised one, WARY for the
 * grave apologised one slowest to calm, or ALLOW. The Decision carries the deciding memory and,
 * for WARY, the remaining ticks, which daysRemaining can turn into whole days.
 */
package dev.selradex.mcacrime.memory;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * The "I will not talk to you" gate. When a crime against the victim still has
 * fear or anger above the floors (scaled by the multiplier), an unapologised one
 * makes the victim refuse to talk to that perpetrator; apologised grave crimes
 * leave the victim wary.
 *
 * <p>{@link #decide} is a pure function with no Minecraft types and no config reads.</p>
 */
public final class ConversationGate {
    /** Fear at or above this level blocks conversation. */
    public static final double FEAR_BLOCK = 0.45;
    /** Anger at or above this level blocks conversation. */
    public static final double ANGER_BLOCK = 0.6;

    private ConversationGate() {
    }

    /**
     * Is a single memory currently strong enough to block contact? It blocks if
     * <i>either</i> channel is past its floor.
     */
    public static boolean blocks(VictimCrimeMemory memory, long now, double fearKeepScale) {
        // Both channels decay with the same fearKeepScale; fear 0.3 with anger 0.7 still blocks
        // through anger, while 0.44 and 0.59 do not.
        if (memory.fearAt(now, fearKeepScale) >= FEAR_BLOCK) return true;
        return memory.angerAt(now, fearKeepScale) >= ANGER_BLOCK;
    }

    /**
     * Is this crime <i>grave</i>: severe, or repeated more than twice?
     */
    public static boolean grave(VictimCrimeMemory memory) {
        // More than twice means a repeatCount of 3 or more; severity 0.8 alone is enough whatever
        // the count.
        return memory.severity() >= 0.8 || memory.repeatCount() > 2;
    }

    /**
     * The gate's verdict on one perpetrator. {@code ALLOW} is the open door,
     * {@code REFUSE} is the wall, and {@code WARY} is open but guarded.
     */
    public enum Verdict {
        /** Talk freely. */
        ALLOW,
        /** An unapologised blocking crime: this conversation is refused. */
        REFUSE,
        /** Only apologised crimes block, and one of them is grave: talk, but warily. */
        WARY
    }

    /**
     * The outcome of the gate for a perpetrator, plus the memory that decided it
     * and, for {@code WARY}, the ticks until that memory calms down.
     */
    public record Decision(Verdict verdict, @Nullable VictimCrimeMemory deciding, long ticksRemaining) {
        public boolean allows() {
            return verdict == Verdict.ALLOW;
        }

        /** The memory that decided the verdict; {@code null} for {@link Verdict#ALLOW}. */
        public @Nullable VictimCrimeMemory deciding() {
            return deciding;
        }
    }

    /**
     * Decide the gate from the memories against the perpetrator. Among the blocking
     * ones, the strongest unapologised memory forces a {@code REFUSE}; otherwise the
     * grave memory with the longest time until calm makes the verdict {@code WARY};
     * otherwise {@code ALLOW}.
     */
    public static Decision decide(@Nullable UUID perpetrator, @Nullable Collection<VictimCrimeMemory> memories,
                                  long now, double fearKeepScale) {
        // With nothing to judge the result is ALLOW with no deciding memory and zero ticks, the
        // same shape as the later ALLOW returns.
        if (perpetrator == null || memories == null || memories.isEmpty()) {
            return new Decision(Verdict.ALLOW, null, 0L);
        }
        // Null entries and other perpetrators' memories are skipped, and only memories still
        // blocking at now survive, so a faded crime never affects the verdict.
        List<VictimCrimeMemory> against = memories.stream()
                .filter(m -> m != null)
                .filter(m -> perpetrator.equals(m.perpetrator()))
                .filter(m -> blocks(m, now, fearKeepScale))
                .toList();
        if (against.isEmpty()) {
            return new Decision(Verdict.ALLOW, null, 0L);
        }
        // Strongest residual feeling wins.
        Comparator<VictimCrimeMemory> strongest = Comparator
                .<VictimCrimeMemory>comparingDouble(m -> m.fearAt(now, fearKeepScale) + m.angerAt(now, fearKeepScale));

        VictimCrimeMemory refusal = against.stream().filter(m -> !m.apologized()).max(strongest).orElse(null);
        if (refusal != null) {
            // Any unapologised blocking memory outweighs every apologised one, and a refusal
            // carries zero ticks.
            return new Decision(Verdict.REFUSE, refusal, 0L);
        }

        // Only apologised memories remain; a grave one keeps the victim wary,
        // naming the one that takes longest to calm.
        VictimCrimeMemory wary = null;
        long remaining = 0L;
        for (VictimCrimeMemory m : against) {
            if (!grave(m)) {
                continue;
            }
            long ticks = m.ticksUntilCalm(now, fearKeepScale, FEAR_BLOCK, ANGER_BLOCK);
            // The strict comparison keeps the first memory found when two share the same remaining
            // ticks.
            if (wary == null || ticks > remaining) {
                wary = m;
                remaining = ticks;
            }
        }
        if (wary != null) {
            return new Decision(Verdict.WARY, wary, remaining);
        }
        // Apologised memories that still block but are not grave leave the door open.
        return new Decision(Verdict.ALLOW, null, 0L);
    }

    /**
     * Whole days (24000 ticks each) in {@code ticks}, rounded up and never less
     * than 1; {@link Long#MAX_VALUE} stays as is.
     */
    public static long daysRemaining(long ticks) {
        if (ticks <= 0L) return 1L;
        if (ticks == Long.MAX_VALUE) return Long.MAX_VALUE;
        // Adding 23999 before integer division rounds up: 1 tick and 24000 ticks both give 1,
        // 24001 gives 2.
        return Math.max(1L, (ticks + 23999L) / 24000L);
    }
}
