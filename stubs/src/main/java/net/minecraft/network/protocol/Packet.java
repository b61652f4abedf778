/* Plain stand-in for the host (Minecraft), written from the mod's callers: a game packet addressed to a listener type. */
package net.minecraft.network.protocol;

public interface Packet<T> {
}
