/* Plain stand-in for MCA Capitals, written from the names CapitalsBinding looks up: titles granted to players (no marriages or dowagers in the stand-in). */
package com.majesttyx.mcacapitals.player;

import com.majesttyx.mcacapitals.capital.CapitalRecord;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;

public final class PlayerCapitalTitleService {
    public static final Map<UUID, CapitalTitle> GRANTED = new HashMap<>();

    private PlayerCapitalTitleService() {}

    public static CapitalTitle getGrantedTitle(ServerLevel level, CapitalRecord record, UUID player) { return GRANTED.get(player); }
    public static CapitalTitle getMarriageTitle(ServerLevel level, CapitalRecord record, UUID player) { return null; }
    public static CapitalTitle getDowagerBaseTitle(ServerLevel level, CapitalRecord record, UUID player) { return null; }
}
