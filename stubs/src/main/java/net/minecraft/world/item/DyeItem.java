/* Plain stand-in for the host (Minecraft), written from the mod's callers: the dye item of one colour. */
package net.minecraft.world.item;

public class DyeItem extends Item {
    private final DyeColor color;

    public DyeItem(DyeColor color, Properties properties) { super(properties); this.color = color; }

    public DyeColor getDyeColor() { return color; }
    public static DyeItem byColor(DyeColor color) { return Items.DYES.get(color); }
}
