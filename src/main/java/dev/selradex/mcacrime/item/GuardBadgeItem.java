/*
 * The badge a player receives on joining a village's guard. The village it was issued for is
 * written onto the stack as a lore line, so the tooltip names it.
 */
package dev.selradex.mcacrime.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/** A guard's badge, stamped with its village. */
public class GuardBadgeItem extends Item {
    public GuardBadgeItem(Item.Properties properties) {
        super(properties);
    }

    /** Stamps {@code badge} with the village it was issued for. */
    public static void writeIssuedFor(ItemStack badge, String villageName) {
        badge.set(DataComponents.LORE, ItemLore.EMPTY.withLineAdded(
                Component.translatable("item.mcacrime.guard_badge.issued_for", villageName)));
    }
}
