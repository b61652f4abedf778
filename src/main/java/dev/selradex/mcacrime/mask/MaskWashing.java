/*
 * Adds mask items to the vanilla water-cauldron table so a water cauldron strips their dye with
 * the handler vanilla uses for dyed items.
 */
package dev.selradex.mcacrime.mask;

import java.util.Map;

import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.world.item.Item;

/**
 * Lets water cauldrons wash the dye out of masks, using the vanilla
 * {@code DYED_ITEM} cauldron interaction.
 */
public final class MaskWashing {
    private MaskWashing() {
    }

    /**
     * Register {@code masks} with the {@code DYED_ITEM} interaction on
     * {@link CauldronInteraction#WATER}. The map is keyed by item, so every
     * mask item must be passed in to be washable.
     */
    public static void register(Iterable<Item> masks) {
        Map<Item, CauldronInteraction> map = CauldronInteraction.WATER.map();
        for (Item mask : masks) {
            // This writes into the shared WATER map, so a repeated item just overwrites its own
            // entry.
            map.put(mask, CauldronInteraction.DYED_ITEM);
        }
    }
}
