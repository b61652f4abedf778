/*
 * Server-to-client payload naming the guide chapter to open. Its codec writes and reads that
 * chapter as a single string of at most 128 characters.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Asks the client to open the in-game guide at a specific chapter. */
public record OpenGuideS2CPacket(String chapter) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenGuideS2CPacket> TYPE =
            new CustomPacketPayload.Type<>(McaCrime.id("open_guide"));

    public static final StreamCodec<FriendlyByteBuf, OpenGuideS2CPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeUtf(msg.chapter, 128),
                    buf -> new OpenGuideS2CPacket(buf.readUtf(128))
            );

    public OpenGuideS2CPacket {
        // Null becomes an empty string so the codec's writeUtf always receives a non-null value.
        chapter = chapter == null ? "" : chapter;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
