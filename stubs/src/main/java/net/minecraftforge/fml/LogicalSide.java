/* Plain stand-in for the host (Forge, older API), written from the mod's callers: the logical side of a packet's reception. */
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isClient() { return this == CLIENT; }
}
