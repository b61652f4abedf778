/* Plain stand-in for the host (Minecraft), written from the mod's callers: a float NBT value. */
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) { this.data = data; }
    public static FloatTag valueOf(float data) { return new FloatTag(data); }
    @Override public byte getId() { return 5; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "f"; }
}
