/*
 * Server-to-client report menu: the cases a player may report or has reported, as choices. It also
 * owns the wire form of one choice, which PlayerReportsS2CPacket shares: case id, revision,
 * responder, evidence, crime type, time committed and status. readChoices takes the varint count
 * first and refuses more than PlayerCrimeReportService.LIMIT rows.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.report.PlayerCrimeReportService;
import dev.selradex.mcacrime.report.PlayerReportStatus;

import io.netty.handler.codec.DecoderException;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The report choices offered to the player. */
public record ReportMenuS2CPacket(List<PlayerCrimeReportService.Choice> choices) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ReportMenuS2CPacket> TYPE =
            new CustomPacketPayload.Type<>(McaCrime.id("report_menu"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ReportMenuS2CPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {
                buf.writeVarInt(msg.choices.size());
                msg.choices.forEach(choice -> writeChoice(buf, choice));
            }, buf -> new ReportMenuS2CPacket(readChoices(buf)));

    public ReportMenuS2CPacket {
        choices = List.copyOf(choices.size() > PlayerCrimeReportService.LIMIT
                ? choices.subList(0, PlayerCrimeReportService.LIMIT) : choices);
    }

    public static void writeChoice(RegistryFriendlyByteBuf buf, PlayerCrimeReportService.Choice choice) {
        buf.writeUUID(choice.menuId());
        buf.writeVarInt(choice.revision());
        buf.writeUUID(choice.responderId());
        buf.writeUUID(choice.evidenceId());
        buf.writeResourceLocation(choice.crimeType());
        buf.writeVarLong(choice.committedAt());
        buf.writeUtf(choice.status().name(), PacketBounds.MAX_ID_LENGTH);
    }

    /** A varint count of at most {@link PlayerCrimeReportService#LIMIT}, then the rows. */
    public static List<PlayerCrimeReportService.Choice> readChoices(RegistryFriendlyByteBuf buf) {
        return PacketBounds.readBoundedList(buf, PlayerCrimeReportService.LIMIT, ReportMenuS2CPacket::readChoice);
    }

    private static PlayerCrimeReportService.Choice readChoice(FriendlyByteBuf buf) {
        return new PlayerCrimeReportService.Choice(buf.readUUID(), buf.readVarInt(), buf.readUUID(), buf.readUUID(),
                PacketBounds.readResourceLocation(buf), buf.readVarLong(),
                PacketBounds.readEnum(buf, PlayerReportStatus.class)
                        .orElseThrow(() -> new DecoderException("Unknown report status")));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
