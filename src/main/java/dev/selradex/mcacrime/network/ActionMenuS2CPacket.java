/*
 * Server-to-client crime action menu for one target: which menu it is, the target, and each action
 * offered with whether it can be used now or the key of the reason it is blocked. At most 32 rows
 * are written and read.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.action.ActionMenuKind;
import dev.selradex.mcacrime.action.CrimeActions;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The crime actions offered to the local player for one target. */
public record ActionMenuS2CPacket(ActionMenuKind kind, UUID target, List<Row> rows) implements CustomPacketPayload {

    public static final int MAX_ROWS = 32;

    /** One offered action: usable now, or blocked for {@code reasonKey}. */
    public record Row(ResourceLocation action, boolean usable, String reasonKey) {
    }

    public static final CustomPacketPayload.Type<ActionMenuS2CPacket> TYPE =
            new CustomPacketPayload.Type<>(McaCrime.id("action_menu"));

    public static final StreamCodec<FriendlyByteBuf, ActionMenuS2CPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {
                buf.writeUtf(msg.kind.name(), PacketBounds.MAX_ID_LENGTH);
                buf.writeUUID(msg.target);
                buf.writeVarInt(msg.rows.size());
                for (Row row : msg.rows) {
                    buf.writeResourceLocation(row.action);
                    buf.writeBoolean(row.usable);
                    buf.writeUtf(row.reasonKey, PacketBounds.MAX_ID_LENGTH);
                }
            }, buf -> new ActionMenuS2CPacket(
                    PacketBounds.readEnum(buf, ActionMenuKind.class).orElse(ActionMenuKind.VILLAGER),
                    buf.readUUID(),
                    PacketBounds.readBoundedList(buf, MAX_ROWS, in -> new Row(PacketBounds.readResourceLocation(in),
                            in.readBoolean(), PacketBounds.readId(in)))));

    public ActionMenuS2CPacket {
        rows = rows.size() > MAX_ROWS ? List.copyOf(rows.subList(0, MAX_ROWS)) : List.copyOf(rows);
    }

    /** A villager's menu, from the server's evaluated entries. */
    public static ActionMenuS2CPacket villager(UUID villager, List<CrimeActions.Entry> entries) {
        return new ActionMenuS2CPacket(ActionMenuKind.VILLAGER, villager, entries.stream()
                .map(e -> new Row(e.descriptor().id(), e.availability().usable(), e.availability().reason()))
                .toList());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
