/*
 * Plain item type whose constructor only passes its properties to Item.
 */
package dev.selradex.mcacrime.item.creative;

import net.minecraft.world.item.Item;

public class BindBreakerItem extends Item {

    public BindBreakerItem(Properties properties) {
        super(properties);
    }
}
