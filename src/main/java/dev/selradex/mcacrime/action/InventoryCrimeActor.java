package dev.selradex.mcacrime.action;

import net.minecraft.world.entity.player.Inventory;

/** An actor with an inventory. */
public interface InventoryCrimeActor extends CrimeActor {
    /**
     * Kept separate from CrimeActor, so only actors that have an inventory expose one.
     */
    Inventory inventory();
}
