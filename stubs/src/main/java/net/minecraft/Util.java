/* Plain stand-in for the host (Minecraft), written from the mod's callers: clock helper. */
package net.minecraft;

public class Util {
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
}
