/* Plain stand-in for the host (NeoForge), written from the mod's callers: mod-bus event where items get their client hooks (the stand-in renders no items, so it keeps nothing). */
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

public class RegisterClientExtensionsEvent extends Event {
    public void registerItem(IClientItemExtensions extensions, Item... items) { }
}
