/*
 * Predicts whether a player's inventory would take a whole stack - room in matching stacks plus
 * empty main slots - without changing the inventory.
 */
package dev.selradex.mcacrime.frisk;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Room checks on a player's inventory. */
public final class InventoryCapacity {

    private InventoryCapacity() {
    }

    public static boolean wouldTake(Inventory inventory, ItemStack stack) {
        int room = 0;
        for (ItemStack here : inventory.items) {
            if (here.isEmpty()) {
                room += stack.getMaxStackSize();
            } else if (ItemStack.isSameItemSameComponents(here, stack)) {
                room += Math.max(0, here.getMaxStackSize() - here.getCount());
            }
            if (room >= stack.getCount()) {
                return true;
            }
        }
        return stack.isEmpty();
    }
}
