/*
 * Decides the thief's next state from its current state and one tick's flag snapshot. The normal
 * ladder runs from scouting through approaching, threatening, mugging, fleeing and cooldown, then
 * back to scouting, with ARRESTED and DEAD as sinks. The caller must build the ThiefSignals and
 * store the returned state, because nothing is remembered here.
 */
package dev.selradex.mcacrime.ai.thief;

/**
 * Pure transition logic for the thief FSM. No server access, no state — every input is
 * captured in {@link ThiefSignals} so the ladder is unit-testable in isolation. The next
 * state is computed from the current state plus the signal snapshot. Death and guard
 * intervention override every other transition.
 */
public final class ThiefStateMachine {

    /** Read-only signal snapshot for one tick of evaluation. */
    public record ThiefSignals(
            boolean victimFound,
            boolean inReach,
            boolean guardRiskHard,
            boolean victimArmed,
            boolean victimInvalid,
            boolean timerDone,
            boolean guardIntervened,
            boolean dead,
            boolean cooldownOver,
            boolean escapedFarEnough
    ) {}

    private ThiefStateMachine() {}

    public static ThiefState next(ThiefState current, ThiefSignals s) {
        // Death is checked first, so it wins over a guard intervention and over ARRESTED. Once the
        // state is DEAD it stays DEAD even after the dead flag clears.
        if (s.dead()) return ThiefState.DEAD;
        if (current == ThiefState.DEAD) return ThiefState.DEAD;
        // ARRESTED has no exit in the switch, so the only way out of it is a later dead signal.
        if (s.guardIntervened() && current != ThiefState.ARRESTED) return ThiefState.ARRESTED;

        return switch (current) {
            // IDLE ignores every signal and always advances on its first evaluation.
            case IDLE       -> ThiefState.SCOUTING;
            // All four conditions must hold to start approaching. For example, a found, valid,
            // unarmed victim with guardRiskHard still set keeps the thief scouting.
            case SCOUTING   -> s.victimFound()
                    && !s.victimInvalid()
                    && !s.victimArmed()
                    && !s.guardRiskHard() ? ThiefState.APPROACHING : ThiefState.SCOUTING;
            case APPROACHING -> {
                // Guard risk is tested before victim validity, so a hard risk leads to fleeing
                // even when the victim has just been lost.
                if (s.guardRiskHard())                  yield ThiefState.FLEEING;
                // Losing or disqualifying the victim before any threat returns the thief to
                // SCOUTING rather than FLEEING.
                if (s.victimInvalid() || s.victimArmed() || !s.victimFound()) yield ThiefState.SCOUTING;
                if (s.inReach())                        yield ThiefState.THREATENING;
                yield ThiefState.APPROACHING;
            }
            case THREATENING -> {
                // Once a threat is under way, an armed or invalid victim sends the thief to
                // FLEEING, not back to scouting.
                if (s.guardRiskHard() || s.victimArmed() || s.victimInvalid())   yield ThiefState.FLEEING;
                if (!s.inReach())                       yield ThiefState.APPROACHING;
                // timerDone is consulted only while the victim is still in reach. Falling out of
                // reach goes back to APPROACHING first.
                if (s.timerDone())                      yield ThiefState.MUGGING;
                yield ThiefState.THREATENING;
            }
            // Mugging ends in FLEEING once the timer runs out or the victim becomes armed/invalid.
            case MUGGING     -> (s.victimArmed() || s.victimInvalid() || s.timerDone()) ? ThiefState.FLEEING : ThiefState.MUGGING;
            // Leaving FLEEING depends only on escapedFarEnough; guard risk and victim flags are
            // ignored here.
            case FLEEING    -> s.escapedFarEnough() ? ThiefState.COOLDOWN : ThiefState.FLEEING;
            // A finished cooldown resumes at SCOUTING, never at IDLE.
            case COOLDOWN   -> s.cooldownOver() ? ThiefState.SCOUTING : ThiefState.COOLDOWN;
            case ARRESTED   -> ThiefState.ARRESTED;
            // Never reached, because the DEAD check above returns first. It stays so the switch
            // covers every constant.
            case DEAD       -> ThiefState.DEAD;
        };
    }
}
