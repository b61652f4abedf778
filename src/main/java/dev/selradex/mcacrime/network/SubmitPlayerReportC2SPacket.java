/*
 * Client-to-server payload that selects one server-issued report choice by menu id, revision,
 * responder and evidence UUIDs, with a nonce attached. handle runs it through ServerPacketGuard
 * under the REPORT budget category, the same one used by the refresh request, and then calls
 * PlayerCrimeReportService.submit for the sending player.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.report.PlayerCrimeReportService;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Submits one server-authored player report choice. */
public record SubmitPlayerReportC2SPacket(UUID nonce, UUID menuId, int revision, UUID responderId, UUID evidenceId)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SubmitPlayerReportC2SPacket> TYPE =
            new CustomPacketPayload.Type<>(McaCrime.id("submit_player_report"));

    /**
     * Wire order is nonce, menuId, revision, responderId, evidenceId: four 16-byte UUIDs plus one
     * varint. It matches the record's component order so the constructor reference fits.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SubmitPlayerReportC2SPacket> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, SubmitPlayerReportC2SPacket::nonce,
                    UUIDUtil.STREAM_CODEC, SubmitPlayerReportC2SPacket::menuId,
                    ByteBufCodecs.VAR_INT, SubmitPlayerReportC2SPacket::revision,
                    UUIDUtil.STREAM_CODEC, SubmitPlayerReportC2SPacket::responderId,
                    UUIDUtil.STREAM_CODEC, SubmitPlayerReportC2SPacket::evidenceId,
                    SubmitPlayerReportC2SPacket::new
            );

    /**
     * submit takes the fields in a different order than the wire, with the nonce passed last, so
     * reordering the arguments here must follow submit's parameter list, not the record's.
     */
    static void handle(SubmitPlayerReportC2SPacket msg, IPayloadContext context) {
        ServerPacketGuard.accept(
                context,
                RequestBudget.Category.REPORT,
                player -> PlayerCrimeReportService.submit(
                        player, msg.menuId, msg.revision, msg.responderId, msg.evidenceId, msg.nonce)
        );
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
