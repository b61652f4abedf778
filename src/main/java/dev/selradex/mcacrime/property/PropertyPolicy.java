/*
 * The ownership of the property at one position: its owner's kind and, for a known owner, the
 * owner's id.
 */
package dev.selradex.mcacrime.property;

import java.util.UUID;

import javax.annotation.Nullable;

/** Who owns the property at a position. */
public record PropertyPolicy(@Nullable UUID ownerId, PropertyOwnerKind ownerKind) {
}
