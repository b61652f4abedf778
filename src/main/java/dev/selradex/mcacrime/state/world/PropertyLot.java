/*
 * An escrow lot: goods or currency owed back to their owner (recovered from a thief, or seized),
 * kept in the world data until the owner can be handed it. A lot shrinks as parts are delivered
 * and is removed once nothing is owed. Saved to and loaded from NBT.
 */
package dev.selradex.mcacrime.state.world;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Property held in escrow for an owner. {@code heldForCustody} lots are kept back and never
 * delivered.
 */
public record PropertyLot(UUID lotId, @Nullable UUID owner, @Nullable CompoundTag stackTag, long currency,
                          String providerId, @Nullable UUID sourceTransactionId, long createdAt,
                          boolean heldForCustody) {

    public static PropertyLot ofStack(HolderLookup.Provider registries, UUID lotId, UUID owner, ItemStack stack,
                                      UUID sourceTransactionId, long now) {
        return new PropertyLot(lotId, owner, (CompoundTag) stack.save(registries, new CompoundTag()), 0L, "",
                sourceTransactionId, now, false);
    }

    public static PropertyLot ofCurrency(UUID lotId, UUID owner, long amount, String providerId,
                                         UUID sourceTransactionId, long now) {
        return new PropertyLot(lotId, owner, null, amount, providerId, sourceTransactionId, now, false);
    }

    public boolean hasStack() {
        return stackTag != null && !stackTag.isEmpty();
    }

    public ItemStack stack(HolderLookup.Provider registries) {
        return hasStack() ? ItemStack.parseOptional(registries, stackTag) : ItemStack.EMPTY;
    }

    /** Nothing is owed any more. */
    public boolean delivered() {
        return !hasStack() && currency <= 0L;
    }

    /** The same lot owing only {@code stillOwed} and {@code currency}. */
    public PropertyLot remaining(@Nullable CompoundTag stillOwed, long currency) {
        return new PropertyLot(lotId, owner, stillOwed, currency, providerId, sourceTransactionId, createdAt,
                heldForCustody);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", lotId);
        if (owner != null) tag.putUUID("owner", owner);
        if (stackTag != null) tag.put("stack", stackTag);
        tag.putLong("currency", currency);
        tag.putString("provider", providerId);
        if (sourceTransactionId != null) tag.putUUID("source", sourceTransactionId);
        tag.putLong("at", createdAt);
        tag.putBoolean("held", heldForCustody);
        return tag;
    }

    @Nullable
    public static PropertyLot load(CompoundTag tag) {
        if (!tag.hasUUID("id")) return null;
        return new PropertyLot(tag.getUUID("id"), tag.hasUUID("owner") ? tag.getUUID("owner") : null,
                tag.contains("stack") ? tag.getCompound("stack") : null, tag.getLong("currency"),
                tag.getString("provider"), tag.hasUUID("source") ? tag.getUUID("source") : null,
                tag.getLong("at"), tag.getBoolean("held"));
    }
}
