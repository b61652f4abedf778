/*
 * Immutable ledger row that binds a prisoner to one slot of one jail, with its round trip to NBT.
 * PermanentJailStore keys rows by key(), so at most one row exists for each jail-slot pair.
 */
package dev.selradex.mcacrime.facility;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/**
 * One claimed cell. A row stays live while occupied, or until {@code expiresAt} while only
 * reserved; expired rows are cleared by {@link PermanentJailStore#prune}.
 */
public record CellOccupancy(UUID jailId, int slot, UUID prisoner, @Nullable UUID sentenceId,
                            boolean occupied, long since, long expiresAt) {

    public String key() {
        return key(jailId, slot);
    }

    /**
     * Joins the jail id and slot with '#', so slot 3 becomes "<jail uuid>#3". A second row for the
     * same cell shares this key and replaces the first in the store's map.
     */
    public static String key(UUID jail, int slot) {
        return jail + "#" + slot;
    }

    /** Live rows are occupied, or reserved-but-unclaimed still inside their TTL. */
    public boolean live(long now) {
        // For example, with expiresAt 1000 an unoccupied row is live at now 999 and lapsed at
        // 1000.
        return occupied || now < expiresAt;
    }

    /**
     * Keeps prisoner, since and expiresAt. A null argument keeps the current sentence id rather
     * than clearing it.
     */
    public CellOccupancy occupy(@Nullable UUID newSentence) {
        return new CellOccupancy(jailId, slot, prisoner, newSentence != null ? newSentence : sentenceId,
                true, since, expiresAt);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("jail", jailId);
        tag.putInt("slot", slot);
        tag.putUUID("prisoner", prisoner);
        if (sentenceId != null) {
            tag.putUUID("sentence", sentenceId);
        }
        tag.putBoolean("occupied", occupied);
        tag.putLong("since", since);
        tag.putLong("expires", expiresAt);
        return tag;
    }

    @Nullable
    public static CellOccupancy load(@Nullable CompoundTag tag) {
        // Jail and prisoner are required. A missing slot, occupied flag or time reads as 0 or
        // false through the CompoundTag getters.
        if (tag == null || !tag.hasUUID("jail") || !tag.hasUUID("prisoner")) {
            return null;
        }
        return new CellOccupancy(tag.getUUID("jail"), tag.getInt("slot"), tag.getUUID("prisoner"),
                tag.hasUUID("sentence") ? tag.getUUID("sentence") : null,
                tag.getBoolean("occupied"), tag.getLong("since"), tag.getLong("expires"));
    }
}
