/*
 * Theft execution. The slot choice and the moving of goods between inventories are done by
 * NpcCrimeDirector's helpers; this class names what one theft moved.
 */
package dev.selradex.mcacrime.mug.npc;

import net.minecraft.world.item.ItemStack;

/** Executes thefts and reports what moved. */
public final class TheftExecutor {

    /** What one theft took: an item stack, an amount of currency, or both. */
    public record TheftResult(ItemStack stack, long currency) {
        public boolean empty() {
            return stack.isEmpty() && currency <= 0L;
        }
    }

    private TheftExecutor() {
    }
}
