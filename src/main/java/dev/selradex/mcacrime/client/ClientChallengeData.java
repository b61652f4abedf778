/*
 * Caches the latest open guard challenge sent by the server, together with a local tick countdown.
 * The server snapshot arrives through update. menuDisplayed reports the encounter to the server
 * once its menu has been shown, and tick only counts down after that report.
 */
package dev.selradex.mcacrime.client;

import dev.selradex.mcacrime.network.CrimeNetwork;
import dev.selradex.mcacrime.network.GuardChallengeDisplayedC2SPacket;
import dev.selradex.mcacrime.network.GuardChallengeS2CPacket;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Held snapshot for the id-bound guard challenge. The local countdown only runs once the
 * challenge menu for the current encounter has been displayed and reported to the server.
 */
public final class ClientChallengeData {
    private static volatile @Nullable GuardChallengeS2CPacket current;
    private static volatile long remainingTicks;
    private static UUID displayedEncounter;

    private ClientChallengeData() {}

    public static void update(GuardChallengeS2CPacket packet) {
        // A null or closed packet wipes everything, including the record of which encounter was
        // displayed.
        if (packet == null || !packet.open()) {
            clear();
            return;
        }
        current = packet;
        // Each snapshot resets the countdown to the server's value, so local drift is corrected on
        // every update. For example, a snapshot with 200 ticks is back to 200 even if the local
        // count had reached 150.
        remainingTicks = packet.remainingTicks();
    }

    public static void clear() {
        current = null;
        remainingTicks = 0L;
        displayedEncounter = null;
    }

    public static void menuDisplayed() {
        // Guards against reporting the same encounter twice. A later snapshot with a new encounter
        // id has to be displayed again before it is reported and its countdown starts.
        if (current == null || current.encounterId().equals(displayedEncounter)) return;
        displayedEncounter = current.encounterId();
        CrimeNetwork.sendToServer(new GuardChallengeDisplayedC2SPacket(displayedEncounter));
    }

    public static @Nullable GuardChallengeS2CPacket current() { return current; }

    public static boolean active() { return current != null; }
    public static long remainingTicks() { return remainingTicks; }

    public static void tick() {
        // Counts down only while the current encounter is the one that was reported, and stops at
        // zero.
        if (current != null && current.encounterId().equals(displayedEncounter) && remainingTicks > 0) remainingTicks--;
    }
}
