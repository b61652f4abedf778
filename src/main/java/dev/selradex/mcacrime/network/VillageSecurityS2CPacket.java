/*
 * Server-to-client answer to "is the player inside a village with security facts to show". Any
 * packet, present or not, marks the client's query as answered.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Security facts of the village the player is in; {@code present} is false outside any village. */
public record VillageSecurityS2CPacket(boolean present) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<VillageSecurityS2CPacket> TYPE =
            new CustomPacketPayload.Type<>(McaCrime.id("village_security"));

    public static final StreamCodec<FriendlyByteBuf, VillageSecurityS2CPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> buf.writeBoolean(msg.present),
                    buf -> new VillageSecurityS2CPacket(buf.readBoolean()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
