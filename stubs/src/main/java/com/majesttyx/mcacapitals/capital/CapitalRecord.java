/* Plain stand-in for MCA Capitals, written from the names CapitalsBinding looks up: one capital seated in a village, with its ruler, court, royal guard, chronicle and warrants. */
package com.majesttyx.mcacapitals.capital;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class CapitalRecord {
    private final UUID capitalId = UUID.randomUUID();
    private final int villageId;
    private final String villageDimensionId;
    public CapitalState state = CapitalState.ACTIVE;
    public UUID playerSovereignId;
    public UUID hand, commander, masterOfLaws, herald;
    public final Set<UUID> royalGuard = new HashSet<>();
    public final Set<UUID> warrants = new HashSet<>();
    public final List<String> chronicle = new ArrayList<>();

    public CapitalRecord(int villageId, String villageDimensionId) { this.villageId = villageId; this.villageDimensionId = villageDimensionId; }

    public UUID getCapitalId() { return capitalId; }
    public int getVillageId() { return villageId; }
    public String getVillageDimensionId() { return villageDimensionId; }
    public CapitalState getState() { return state; }
    public boolean isPlayerSovereign() { return playerSovereignId != null; }
    public UUID getPlayerSovereignId() { return playerSovereignId; }
    public UUID getHand() { return hand; }
    public UUID getCommander() { return commander; }
    public UUID getMasterOfLaws() { return masterOfLaws; }
    public UUID getHerald() { return herald; }
    public boolean isRoyalGuard(UUID villager) { return royalGuard.contains(villager); }
}
