/*
 * Server-to-client snapshot of the guard challenge open against the local player: whether one is
 * open, which encounter it belongs to, and how many ticks are left to answer it. A closed snapshot
 * clears the client's copy.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The open guard challenge for the local player, or none. */
public record GuardChallengeS2CPacket(boolean open, UUID encounterId, long remainingTicks)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<GuardChallengeS2CPacket> TYPE =
            new CustomPacketPayload.Type<>(McaCrime.id("guard_challenge"));

    public static final StreamCodec<FriendlyByteBuf, GuardChallengeS2CPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {
                buf.writeBoolean(msg.open);
                buf.writeUUID(msg.encounterId);
                buf.writeVarLong(msg.remainingTicks);
            }, buf -> new GuardChallengeS2CPacket(buf.readBoolean(), buf.readUUID(), Math.max(0L, buf.readVarLong())));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
