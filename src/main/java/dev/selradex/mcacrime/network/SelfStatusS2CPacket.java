/*
 * Server-to-client snapshot of the local player's own standing in jail: whether a sentence holds
 * them, whether they are out of it as escapees, where the cell is and how much of the sentence is
 * left. of() reads it from the player's crime data; it is sent again whenever the jail moves or an
 * escape is repaired, so the client never shows a stale cell.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.jail.JailState;
import dev.selradex.mcacrime.state.CrimeAttachments;
import dev.selradex.mcacrime.state.PlayerCrimeData;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** The local player's jail standing. */
public record SelfStatusS2CPacket(boolean jailed, boolean escaped, @Nullable BlockPos jailAnchor,
                                  ResourceLocation jailDimension, long remainingTicks)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SelfStatusS2CPacket> TYPE =
            new CustomPacketPayload.Type<>(McaCrime.id("self_status"));

    public static final StreamCodec<FriendlyByteBuf, SelfStatusS2CPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {
                buf.writeBoolean(msg.jailed);
                buf.writeBoolean(msg.escaped);
                buf.writeBoolean(msg.jailAnchor != null);
                if (msg.jailAnchor != null) buf.writeBlockPos(msg.jailAnchor);
                buf.writeResourceLocation(msg.jailDimension);
                buf.writeVarLong(msg.remainingTicks);
            }, buf -> new SelfStatusS2CPacket(buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean() ? buf.readBlockPos() : null, PacketBounds.readResourceLocation(buf),
                    Math.max(0L, buf.readVarLong())));

    /** Built from the player's current jail state; not jailed when there is none. */
    public static SelfStatusS2CPacket of(ServerPlayer player) {
        Optional<JailState> jail = CrimeAttachments.getIfPresent(player).map(PlayerCrimeData::getJail);
        return jail.map(j -> new SelfStatusS2CPacket(true, j.isEscaped(), j.getJailAnchor(), j.getJailDim(),
                        j.getRemainingOnlineTicks()))
                .orElseGet(() -> new SelfStatusS2CPacket(false, false, null,
                        GuardStatusS2CPacket.DEFAULT_DIMENSION, 0L));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
