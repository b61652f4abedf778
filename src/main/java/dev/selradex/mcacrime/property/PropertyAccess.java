/*
 * Decides whether an actor may perform an operation on property. An owner may do anything with
 * their own property; village property and anyone else's may not be taken; property whose personal
 * owner is not known gives an unknown answer.
 */
package dev.selradex.mcacrime.property;

import java.util.UUID;

/** Access decisions on property. */
public final class PropertyAccess {

    /** What the actor wants to do with the property. */
    public enum Operation {
        TAKE
    }

    /** The answer: allowed, denied, or not known. */
    public enum Decision {
        ALLOWED,
        DENIED,
        UNKNOWN;

        public boolean allowed() {
            return this == ALLOWED;
        }

        public boolean unknown() {
            return this == UNKNOWN;
        }
    }

    private PropertyAccess() {
    }

    public static Decision decide(PropertyPolicy policy, UUID actor, Operation operation) {
        if (actor.equals(policy.ownerId())) return Decision.ALLOWED;
        if (policy.ownerId() == null && policy.ownerKind() != PropertyOwnerKind.VILLAGE) return Decision.UNKNOWN;
        return Decision.DENIED;
    }
}
