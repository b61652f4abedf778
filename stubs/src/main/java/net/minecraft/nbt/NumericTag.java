/* Plain stand-in for the host (Minecraft), written from the mod's callers: base of the number tags. */
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();
    public long getAsLong() { return getAsNumber().longValue(); }
    public int getAsInt() { return getAsNumber().intValue(); }
    public byte getAsByte() { return getAsNumber().byteValue(); }
    public float getAsFloat() { return getAsNumber().floatValue(); }
    public double getAsDouble() { return getAsNumber().doubleValue(); }
    @Override public Tag copy() { return this; }
    /**
     * Gives the bare number (a byte 1 is "1"); the game's number tags give SNBT, such as "1b".
     */
    @Override public String getAsString() { return getAsNumber().toString(); }
    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.getId() == getId() && n.getAsNumber().equals(getAsNumber()); }
    @Override public int hashCode() { return getAsNumber().hashCode(); }
}
