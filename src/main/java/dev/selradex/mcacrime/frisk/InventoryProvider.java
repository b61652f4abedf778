package dev.selradex.mcacrime.frisk;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * One container type a frisk can look into; each kind of slot source is a
 * provider.
 */
public interface InventoryProvider {
    /**
     * Key stored as a slot ref's provider id. A provider resolves nothing for a ref whose id
     * differs from its own, so no two providers may share one.
     */
    String id();

    /** True if {@code subject} has any slot of this provider. */
    boolean supports(LivingEntity subject);

    /** The subject's slots of this provider. */
    List<FriskSlotRef> slots(LivingEntity subject);

    /** The slot's contents; empty for an empty or unknown slot. */
    ItemStack peek(LivingEntity subject, FriskSlotRef ref);

    /**
     * Removes up to {@code count} items from the slot, or returns
     * {@link ItemStack#EMPTY} when nothing could be taken.
     */
    ItemStack extract(LivingEntity subject, FriskSlotRef ref, int count);

    /**
     * Puts a stack back into the slot; returns false when it could not be
     * placed.
     */
    boolean restore(LivingEntity subject, FriskSlotRef ref, ItemStack stack);
}
