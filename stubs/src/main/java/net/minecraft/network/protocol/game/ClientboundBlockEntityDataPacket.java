/* Plain stand-in for the host (Minecraft), written from the mod's callers: a block entity's update packet (single process: the client shares the world, so it only carries the block entity). */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockEntity blockEntity;

    private ClientboundBlockEntityDataPacket(BlockEntity blockEntity) { this.blockEntity = blockEntity; }

    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) { return new ClientboundBlockEntityDataPacket(blockEntity); }
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) { return create(blockEntity); }
}
