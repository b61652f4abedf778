/* Plain stand-in for the host (Minecraft), written from the mod's callers: whether a tooltip shows advanced detail. */
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
