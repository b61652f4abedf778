/*
 * Which restraint slots a subject's body takes: a humanoid takes arms, legs and head; anything else
 * takes none.
 */
package dev.selradex.mcacrime.restraint;

import java.util.EnumSet;
import java.util.Set;

/** The restraint slots a body supports. */
public record RigProfile(Set<RestraintSlot> slots) {

    public static final RigProfile HUMANOID = new RigProfile(EnumSet.allOf(RestraintSlot.class));
    public static final RigProfile NONE = new RigProfile(EnumSet.noneOf(RestraintSlot.class));

    public boolean supports(RestraintSlot slot) {
        return slots.contains(slot);
    }
}
