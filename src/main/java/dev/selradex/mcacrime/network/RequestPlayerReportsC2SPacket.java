/*
 * Empty client-to-server request asking the server to resend the player's report choices. handle
 * runs the work through ServerPacketGuard under the REPORT budget category, then sends back a
 * PlayerReportsS2CPacket built from PlayerCrimeReportService.reports for that player via
 * CrimeNetwork.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.report.PlayerCrimeReportService;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client request for an authoritative player report refresh. */
public record RequestPlayerReportsC2SPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RequestPlayerReportsC2SPacket> TYPE =
            new CustomPacketPayload.Type<>(McaCrime.id("request_player_reports"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestPlayerReportsC2SPacket> STREAM_CODEC =
            StreamCodec.unit(new RequestPlayerReportsC2SPacket());

    static void handle(RequestPlayerReportsC2SPacket msg, IPayloadContext context) {
        ServerPacketGuard.accept(
                context,
                RequestBudget.Category.REPORT,
                player -> CrimeNetwork.sendPlayerReports(
                        player, new PlayerReportsS2CPacket(PlayerCrimeReportService.reports(player)))
        );
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
