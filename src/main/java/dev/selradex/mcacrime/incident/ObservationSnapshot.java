package dev.selradex.mcacrime.incident;

import dev.selradex.mcacrime.detect.WitnessResult;

/** A witness observation: who saw it, whether the offender was masked and the game time it was made. */
public record ObservationSnapshot(WitnessResult witnesses, boolean masked, long observedAt) {}
