/* Plain stand-in for MCA Capitals, written from the names CapitalsBinding looks up: the capitals' save flag. */
package com.majesttyx.mcacapitals.data;

import net.minecraft.server.level.ServerLevel;

public final class CapitalDataAccess {
    public static boolean dirty;

    private CapitalDataAccess() {}

    public static void markDirty(ServerLevel level) { dirty = true; }
}
