/* Plain stand-in for the host (Minecraft), written from the mod's callers: reads a value from a buffer. */
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
