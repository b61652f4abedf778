/* Plain stand-in for the host (Minecraft), written from the mod's callers: the sixteen dye colours in the host's order (colours are the stand-in's own). */
package net.minecraft.world.item;

import net.minecraft.util.StringRepresentable;

public enum DyeColor implements StringRepresentable {
    WHITE("white", 0xF0F0F0), ORANGE("orange", 0xF08020), MAGENTA("magenta", 0xC040C0), LIGHT_BLUE("light_blue", 0x60A0E0),
    YELLOW("yellow", 0xF0D030), LIME("lime", 0x80D020), PINK("pink", 0xF090B0), GRAY("gray", 0x505058),
    LIGHT_GRAY("light_gray", 0xA0A098), CYAN("cyan", 0x20A0A0), PURPLE("purple", 0x8030B0), BLUE("blue", 0x3C44AA),
    BROWN("brown", 0x805030), GREEN("green", 0x507020), RED("red", 0xB03030), BLACK("black", 0x202024);

    private final String name;
    private final int color;

    DyeColor(String name, int rgb) { this.name = name; this.color = 0xFF000000 | rgb; }

    public String getName() { return name; }
    public int getTextureDiffuseColor() { return color; }
}
