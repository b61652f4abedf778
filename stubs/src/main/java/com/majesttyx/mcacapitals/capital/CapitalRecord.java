/* Plain stand-in for MCA Capitals, written from the names CapitalsBinding looks up: one capital seated in a village, with its ruler, court, royal guard, chronicle and warrants, saved with its manager. */
package com.majesttyx.mcacapitals.capital;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public class CapitalRecord {
    private UUID capitalId = UUID.randomUUID();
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

    /** Host-internal: the record as its manager saves it. */
    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", capitalId);
        tag.putInt("village", villageId);
        tag.putString("dimension", villageDimensionId);
        tag.putString("state", state.name());
        String[] roles = {"sovereign", "hand", "commander", "masterOfLaws", "herald"};
        UUID[] holders = {playerSovereignId, hand, commander, masterOfLaws, herald};
        for (int i = 0; i < roles.length; i++) if (holders[i] != null) tag.putUUID(roles[i], holders[i]);
        ListTag guard = new ListTag(), wanted = new ListTag(), lines = new ListTag();
        royalGuard.forEach(id -> guard.add(NbtUtils.createUUID(id)));
        warrants.forEach(id -> wanted.add(NbtUtils.createUUID(id)));
        chronicle.forEach(line -> lines.add(StringTag.valueOf(line)));
        tag.put("royalGuard", guard);
        tag.put("warrants", wanted);
        tag.put("chronicle", lines);
        return tag;
    }

    static CapitalRecord load(CompoundTag tag) {
        CapitalRecord record = new CapitalRecord(tag.getInt("village"), tag.getString("dimension"));
        record.capitalId = tag.getUUID("id");
        record.state = CapitalState.valueOf(tag.getString("state"));
        record.playerSovereignId = tag.hasUUID("sovereign") ? tag.getUUID("sovereign") : null;
        record.hand = tag.hasUUID("hand") ? tag.getUUID("hand") : null;
        record.commander = tag.hasUUID("commander") ? tag.getUUID("commander") : null;
        record.masterOfLaws = tag.hasUUID("masterOfLaws") ? tag.getUUID("masterOfLaws") : null;
        record.herald = tag.hasUUID("herald") ? tag.getUUID("herald") : null;
        for (Tag id : tag.getList("royalGuard", Tag.TAG_INT_ARRAY)) record.royalGuard.add(NbtUtils.loadUUID(id));
        for (Tag id : tag.getList("warrants", Tag.TAG_INT_ARRAY)) record.warrants.add(NbtUtils.loadUUID(id));
        for (Tag line : tag.getList("chronicle", Tag.TAG_STRING)) record.chronicle.add(line.getAsString());
        return record;
    }
}
