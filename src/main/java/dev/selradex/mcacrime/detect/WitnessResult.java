/*
 * The outcome of a witness scan: who saw the offender.
 */
package dev.selradex.mcacrime.detect;

import java.util.List;
import java.util.UUID;

/** The witnesses of an act. */
public record WitnessResult(List<UUID> witnesses) {

    public boolean witnessed() {
        return !witnesses.isEmpty();
    }
}
