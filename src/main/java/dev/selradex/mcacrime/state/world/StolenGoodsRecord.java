/*
 * One stolen item stack or currency amount held by a thief (a villager or other non-player), still
 * owned by its victim. Filed in the world data by the stolen-goods ledger, shown and taken back by a
 * frisk, and looked for by guards on recovery tasks. Saved to and loaded from NBT.
 */
package dev.selradex.mcacrime.state.world;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Stolen goods under one transaction id. An empty {@code providerId} means the active currency.
 */
public record StolenGoodsRecord(UUID transactionId, UUID thief, UUID owner, @Nullable CompoundTag stackTag,
                                long currency, long stolenAt, String providerId, Custody custody) {

    /** Where the goods are kept. */
    public enum Custody {
        /** In the thief's own pockets, so a frisk can take them back. */
        INVENTORY
    }

    public boolean hasStack() {
        return stackTag != null && !stackTag.isEmpty();
    }

    public ItemStack stack(HolderLookup.Provider registries) {
        return hasStack() ? ItemStack.parseOptional(registries, stackTag) : ItemStack.EMPTY;
    }

    /** Something is left to take back, and the thief still carries it. */
    public boolean recoverable() {
        return custody == Custody.INVENTORY && (hasStack() || currency > 0L);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", transactionId);
        tag.putUUID("thief", thief);
        tag.putUUID("owner", owner);
        if (stackTag != null) tag.put("stack", stackTag);
        tag.putLong("currency", currency);
        tag.putLong("at", stolenAt);
        tag.putString("provider", providerId);
        tag.putString("custody", custody.name());
        return tag;
    }

    /** Null for a tag missing an id or with an unknown custody. */
    @Nullable
    public static StolenGoodsRecord load(CompoundTag tag) {
        if (!tag.hasUUID("id") || !tag.hasUUID("thief") || !tag.hasUUID("owner")) return null;
        try {
            return new StolenGoodsRecord(tag.getUUID("id"), tag.getUUID("thief"), tag.getUUID("owner"),
                    tag.contains("stack") ? tag.getCompound("stack") : null, tag.getLong("currency"),
                    tag.getLong("at"), tag.getString("provider"), Custody.valueOf(tag.getString("custody")));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
