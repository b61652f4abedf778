/*
 * The crime data a player carries as an attachment: heat (how hotly the law wants them now), karma
 * (their long-run standing), the heat held back while they wore a mask, and their jail sentence.
 * Saved with the player and copied over on death, so a sentence survives death and relog.
 */
package dev.selradex.mcacrime.state;

import dev.selradex.mcacrime.jail.JailState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * One player's crime state.
 */
public final class PlayerCrimeData {

    private long heat;
    private long karma;
    private final List<Long> pendingMaskedHeat = new ArrayList<>();
    @Nullable
    private JailState jail;

    public long getHeat() {
        return heat;
    }

    public void setHeat(long heat) {
        this.heat = Math.max(0L, heat);
    }

    public long getKarma() {
        return karma;
    }

    public void setKarma(long karma) {
        this.karma = karma;
    }

    /** Heat amounts earned while masked, not yet charged. */
    public List<Long> getPendingMaskedHeat() {
        return pendingMaskedHeat;
    }

    @Nullable
    public JailState getJail() {
        return jail;
    }

    public void setJail(@Nullable JailState jail) {
        this.jail = jail;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("heat", heat);
        tag.putLong("karma", karma);
        ListTag pending = new ListTag();
        pendingMaskedHeat.forEach(h -> pending.add(LongTag.valueOf(h)));
        tag.put("pendingMaskedHeat", pending);
        if (jail != null) tag.put("jail", jail.save());
        return tag;
    }

    public static PlayerCrimeData load(CompoundTag tag) {
        PlayerCrimeData data = new PlayerCrimeData();
        data.heat = tag.getLong("heat");
        data.karma = tag.getLong("karma");
        ListTag pending = tag.getList("pendingMaskedHeat", Tag.TAG_LONG);
        for (int i = 0; i < pending.size(); i++) data.pendingMaskedHeat.add(((LongTag) pending.get(i)).getAsLong());
        if (tag.contains("jail")) data.jail = JailState.load(tag.getCompound("jail"));
        return data;
    }
}
