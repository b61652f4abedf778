/* Plain stand-in for the host (Minecraft), written from the mod's callers: a byte NBT value. */
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) { this.data = data; }
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }
    @Override public byte getId() { return 1; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "b"; }
}
