/*
 * Hands an owner's pending escrow lots over through a caller-given handover (into a villager's
 * pockets, or a player's inventory): each lot comes back as what is still owed, which is stored,
 * or removed once nothing is left.
 */
package dev.selradex.mcacrime.state.world;

import java.util.List;
import java.util.UUID;
import java.util.function.UnaryOperator;

/**
 * Delivery of escrow lots to their owner.
 */
public final class PropertyEscrow {

    private PropertyEscrow() {
    }

    /** Applies {@code handover} to every deliverable lot of {@code owner}; returns how many were emptied. */
    public static int deliverPending(CrimeWorldData data, UUID owner, UnaryOperator<PropertyLot> handover, long now) {
        int emptied = 0;
        for (PropertyLot lot : List.copyOf(data.propertyEscrowFor(owner))) {
            if (lot.heldForCustody()) continue;
            PropertyLot left = handover.apply(lot);
            if (left.delivered()) {
                data.removePropertyLot(lot.lotId());
                emptied++;
            } else if (left != lot) {
                data.putPropertyLot(left);
            }
        }
        return emptied;
    }
}
