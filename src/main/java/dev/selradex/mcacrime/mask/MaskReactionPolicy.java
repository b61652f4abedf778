/*
 * Maps mask state and victim perception to two plain decisions with no world or config access, so
 * both can be tested directly.
 */
package dev.selradex.mcacrime.mask;

import dev.selradex.mcacrime.ai.VictimReactionState;

/**
 * Pure decisions for how a mask changes a victim's reaction.
 */
public final class MaskReactionPolicy {
    private MaskReactionPolicy() {
    }

    /**
     * Should the offender's identity be kept off the victim's record? True when
     * the offender is masked and the switch is on.
     */
    public static boolean hidesAttribution(boolean masked, boolean configOn) {
        return masked && configOn;
    }

    /**
     * The reaction a victim falls into on discovery, from whether they picked
     * out the offender. Identified → {@code THREATENED}; otherwise
     * {@code SEEKING_HELP}.
     */
    public static VictimReactionState initialReaction(boolean perceivedOffender) {
        // The mask is not an input here; only whether the victim perceived the offender picks the
        // state.
        return perceivedOffender ? VictimReactionState.THREATENED : VictimReactionState.SEEKING_HELP;
    }
}
