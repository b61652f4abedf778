/*
 * Plain item type whose constructor only passes its properties to Item.
 */
package dev.selradex.mcacrime.item.creative;

import net.minecraft.world.item.Item;

public class CreativeKeyItem extends Item {

    public CreativeKeyItem(Properties properties) {
        super(properties);
    }
}
