/* Plain stand-in for the host (Minecraft), written from the mod's callers: writes a value to a buffer. */
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}
