/* Plain stand-in for MCA Capitals, written from the names CapitalsBinding looks up: a player's rank in a capital (its sovereign or a commoner). */
package com.majesttyx.mcacapitals.capital;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;

public final class CapitalPlayerAuthorityResolver {
    public record ResolvedAuthority(CapitalRank rank) {}

    private CapitalPlayerAuthorityResolver() {}

    public static ResolvedAuthority resolve(ServerLevel level, CapitalRecord record, UUID player) {
        return new ResolvedAuthority(player.equals(record.getPlayerSovereignId()) ? CapitalRank.SOVEREIGN : CapitalRank.COMMONER);
    }
}
