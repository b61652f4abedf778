/*
 * Server-to-client state of the frisk the player is looking at: its id, the duty it runs under and
 * the revision of each slot shown. Sent when the frisk opens and after every take, so the frisking
 * screen sends each take against the slots as they now stand.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.frisk.SeizureKind;
import dev.selradex.mcacrime.menu.FriskingLayout;

import io.netty.handler.codec.DecoderException;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The open frisk's id, duty and slot revisions. */
public record FriskStateS2CPacket(long sessionId, SeizureKind kind, List<Integer> revisions)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<FriskStateS2CPacket> TYPE =
            new CustomPacketPayload.Type<>(McaCrime.id("frisk_state"));

    public static final StreamCodec<FriendlyByteBuf, FriskStateS2CPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {
                buf.writeLong(msg.sessionId);
                buf.writeUtf(msg.kind.name());
                buf.writeVarInt(msg.revisions.size());
                msg.revisions.forEach(buf::writeVarInt);
            }, buf -> new FriskStateS2CPacket(buf.readLong(),
                    PacketBounds.readEnum(buf, SeizureKind.class)
                            .orElseThrow(() -> new DecoderException("Unknown seizure kind")),
                    PacketBounds.readBoundedList(buf, FriskingLayout.COLUMNS * FriskingLayout.MAX_ROWS,
                            FriendlyByteBuf::readVarInt)));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
