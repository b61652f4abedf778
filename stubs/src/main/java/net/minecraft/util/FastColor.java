/* Plain stand-in for the host (Minecraft), written from the mod's callers: packed ARGB colour channel access. */
package net.minecraft.util;

public class FastColor {
    public static class ARGB32 {
        public static int red(int c) { return c >> 16 & 255; }
        public static int green(int c) { return c >> 8 & 255; }
        public static int blue(int c) { return c & 255; }
    }
}
