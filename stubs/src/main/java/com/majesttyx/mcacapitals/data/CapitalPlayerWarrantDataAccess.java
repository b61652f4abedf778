/* Plain stand-in for MCA Capitals, written from the names CapitalsBinding looks up: whether a capital holds a warrant against a player. */
package com.majesttyx.mcacapitals.data;

import com.majesttyx.mcacapitals.capital.CapitalManager;
import com.majesttyx.mcacapitals.capital.CapitalRecord;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;

public final class CapitalPlayerWarrantDataAccess {
    private CapitalPlayerWarrantDataAccess() {}

    public static boolean hasWarrant(ServerLevel level, UUID player, UUID capitalId) {
        for (CapitalRecord record : CapitalManager.getAllCapitalRecords()) if (record.getCapitalId().equals(capitalId)) return record.warrants.contains(player);
        return false;
    }
}
