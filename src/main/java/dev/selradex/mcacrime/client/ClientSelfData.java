/*
 * The client-side copy of the local player's own crime status (jail standing), as the server last
 * sent it in a SelfStatusS2CPacket; shown on the self panel.
 */
package dev.selradex.mcacrime.client;

import dev.selradex.mcacrime.network.SelfStatusS2CPacket;

import javax.annotation.Nullable;

/** Client copy of the local player's own status. */
public final class ClientSelfData {
    @Nullable private static volatile SelfStatusS2CPacket current;

    private ClientSelfData() {
    }

    public static void update(SelfStatusS2CPacket status) {
        current = status;
    }

    public static void clear() {
        current = null;
    }
}
