/*
 * Keeps the latest security packet for the current village. Any packet at all, even one whose
 * present flag is false, marks the query as answered.
 */
package dev.selradex.mcacrime.client;

import dev.selradex.mcacrime.network.VillageSecurityS2CPacket;

import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/** Transient current-village security facts; any received packet marks the query as answered. */
public final class ClientVillageSecurityData {
    private static volatile @Nullable VillageSecurityS2CPacket current;

    private ClientVillageSecurityData() {}

    public static void update(@Nullable VillageSecurityS2CPacket packet) {
        current = packet;
    }

    public static Optional<VillageSecurityS2CPacket> current() {
        VillageSecurityS2CPacket packet = current;
        // A packet that arrived but is not present yields an empty Optional, while answered still
        // reports true.
        return packet != null && packet.present() ? Optional.of(packet) : Optional.empty();
    }

    /**
     * This is false only before any packet has arrived, or after a clear or a null update.
     */
    public static boolean answered() { return current != null; }
    public static void clear() { current = null; }
}
