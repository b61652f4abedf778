/* Plain stand-in for the host (Minecraft), written from the mod's callers: the client's game packet listener type. */
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
