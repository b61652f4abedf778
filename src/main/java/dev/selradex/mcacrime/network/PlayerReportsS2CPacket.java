/*
 * Sends the player's report choices to the client. write emits a count followed by at most 20
 * rows, with each row's format delegated to ReportMenuS2CPacket.writeChoice. read rebuilds the
 * list through ReportMenuS2CPacket.readChoices, so both packets share one row format.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.report.PlayerCrimeReportService;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Player report choices sent to the client; at most 20 are written. */
public record PlayerReportsS2CPacket(List<PlayerCrimeReportService.Choice> reports)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PlayerReportsS2CPacket> TYPE =
            new CustomPacketPayload.Type<>(McaCrime.id("player_reports"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerReportsS2CPacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> packet.write(buf), PlayerReportsS2CPacket::read);

    public PlayerReportsS2CPacket {
        // A null list becomes empty, and List.copyOf gives an immutable snapshot.
        reports = reports == null ? List.of() : List.copyOf(reports);
    }

    private void write(RegistryFriendlyByteBuf buf) {
        // Only the first 20 choices are sent; with 25 in the record, the count written is 20 and
        // the last 5 never leave the sender.
        List<PlayerCrimeReportService.Choice> rows = reports.stream().limit(PlayerCrimeReportService.LIMIT).toList();
        buf.writeVarInt(rows.size());
        rows.forEach(row -> ReportMenuS2CPacket.writeChoice(buf, row));
    }

    private static PlayerReportsS2CPacket read(RegistryFriendlyByteBuf buf) {
        // Decoding is entirely ReportMenuS2CPacket.readChoices, so the count-then-rows layout
        // written above has to match what it reads.
        return new PlayerReportsS2CPacket(ReportMenuS2CPacket.readChoices(buf));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
