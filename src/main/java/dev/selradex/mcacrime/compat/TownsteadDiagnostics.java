/*
 * Facts about the Townstead integration that decide who files chronicle entries: whether
 * Townstead's own bridge and MCA: Reputation are here, whether deeds reach Reputation, whether
 * MCA: Crime's own emit is switched on and bound, and whether the world's chronicles system runs.
 */
package dev.selradex.mcacrime.compat;

import dev.selradex.mcacrime.McaCrimeConfig;

import net.minecraft.server.MinecraftServer;

/** Townstead integration facts for routing and diagnostics. */
public final class TownsteadDiagnostics {

    /** Townstead's name for its chronicles module in the world settings. */
    public static final String CHRONICLES_SYSTEM = "chronicles";

    private TownsteadDiagnostics() {
    }

    /**
     * The routing facts for this server. MCA: Crime delivers no deeds to Reputation, so that counts
     * as off; its consequence emit is switched by townstead.chronicleConsequences.
     */
    public static TownsteadChronicleRouting.Facts chronicleFacts(MinecraftServer server) {
        return new TownsteadChronicleRouting.Facts(
                TownsteadBridge.nativeChronicleBridge(),
                ReputationBridge.installed(),
                false,
                McaCrimeConfig.COMMON.townsteadChronicleConsequences.get(),
                TownsteadBridge.has(TownsteadCapability.CHRONICLE_EMIT),
                TownsteadSettingsCache.systemEnabled(server, CHRONICLES_SYSTEM).orElse(false));
    }
}
