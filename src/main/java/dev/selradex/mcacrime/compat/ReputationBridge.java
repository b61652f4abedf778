/*
 * Soft bridge to MCA: Reputation, the mod whose incident feed Townstead's chronicles read deeds
 * from. MCA: Crime delivers no deeds to it, so the bridge only reports whether it is installed.
 */
package dev.selradex.mcacrime.compat;

import net.neoforged.fml.ModList;

/** Whether MCA: Reputation is here. */
public final class ReputationBridge {

    public static final String MOD_ID = "mcareputation";

    private ReputationBridge() {
    }

    public static boolean installed() {
        return ModList.get().isLoaded(MOD_ID);
    }

    public static String status() {
        return installed() ? "installed, deeds not delivered" : "absent";
    }
}
