/*
 * The client-side copy of the action menu the server last offered the local player (the answer to
 * RequestActionMenuC2SPacket).
 */
package dev.selradex.mcacrime.client;

import dev.selradex.mcacrime.network.ActionMenuS2CPacket;

import java.util.Optional;

import javax.annotation.Nullable;

/** Client copy of the offered action menu. */
public final class ClientActionData {
    @Nullable private static volatile ActionMenuS2CPacket current;

    private ClientActionData() {
    }

    public static void update(ActionMenuS2CPacket menu) {
        current = menu;
    }

    /** The last offered menu, if any. */
    public static Optional<ActionMenuS2CPacket> menu() {
        return Optional.ofNullable(current);
    }

    public static void clear() {
        current = null;
    }
}
