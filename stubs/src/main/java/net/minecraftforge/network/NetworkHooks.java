/* Plain stand-in for the host (Forge, older API), written from the mod's callers: opens a menu for a player (its screen from the position as extra data); entity spawn packets are not sent in-process. */
package net.minecraftforge.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;

public class NetworkHooks {
    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) { player.openMenu(provider, pos); }

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) { return null; }
}
