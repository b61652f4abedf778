/* Plain stand-in for the host (Minecraft), written from the mod's callers: an entity shown as an item. */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public interface ItemSupplier {
    ItemStack getItem();
}
