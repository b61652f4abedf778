/* Plain stand-in for the host (Minecraft), written from the mod's callers: a long NBT value. */
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) { this.data = data; }
    public static LongTag valueOf(long data) { return new LongTag(data); }
    @Override public byte getId() { return 4; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "L"; }
}
