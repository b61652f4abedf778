/* Plain stand-in for the host (Minecraft), written from the mod's callers: the dyed colour of an item. */
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb, boolean showInTooltip) {
}
