/*
 * Client-to-server request to take items from one slot of the frisked subject's inventory view,
 * sent by the frisking screen. It names the frisk session, the slot, the slot's revision as the
 * client saw it, and how many items to take; the server refuses a take on a slot that changed
 * meanwhile. handle runs it under the FRISK budget.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.frisk.FriskingService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Take {@code amount} items from {@code slot} of frisk session {@code sessionId}. */
public record FriskTransferC2SPacket(long sessionId, int slot, int revision, int amount) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<FriskTransferC2SPacket> TYPE =
            new CustomPacketPayload.Type<>(McaCrime.id("frisk_transfer"));

    public static final StreamCodec<FriendlyByteBuf, FriskTransferC2SPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {
                buf.writeLong(msg.sessionId);
                buf.writeVarInt(msg.slot);
                buf.writeVarInt(msg.revision);
                buf.writeVarInt(msg.amount);
            }, buf -> new FriskTransferC2SPacket(buf.readLong(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));

    static void handle(FriskTransferC2SPacket msg, IPayloadContext context) {
        ServerPacketGuard.accept(context, RequestBudget.Category.FRISK,
                searcher -> FriskingService.transfer(searcher, msg.sessionId, msg.slot, msg.revision, msg.amount));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
