/*
 * The client's copy of one subject's restraint state: the subject, and the network id of the
 * entity leading them.
 */
package dev.selradex.mcacrime.restraint;

import java.util.UUID;

/** Client-side view of a restrained subject. */
public record PhysicalRestraintView(UUID subject, int tetherHolderEntityId) {
}
