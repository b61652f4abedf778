/* Plain stand-in for the host (Minecraft), written from the mod's callers: anything that names an item (items, blocks). */
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
