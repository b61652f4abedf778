/*
 * Server-to-client payload that names a subject UUID whose physical state the client drops,
 * together with generation and revision counters. The composite codec writes these three
 * components in declaration order and decodes them through the canonical constructor.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Tells the client to drop one subject's physical state. */
public record PhysicalStateRemoveS2CPacket(UUID subject, long generation, long revision)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PhysicalStateRemoveS2CPacket> TYPE =
            new CustomPacketPayload.Type<>(McaCrime.id("physical_state_remove"));

    /**
     * The order of the pairs sets the wire order (subject, generation, revision) and must line up
     * with the canonical constructor's parameters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PhysicalStateRemoveS2CPacket> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, PhysicalStateRemoveS2CPacket::subject,
                    CrimeStreamCodecs.LONG, PhysicalStateRemoveS2CPacket::generation,
                    CrimeStreamCodecs.LONG, PhysicalStateRemoveS2CPacket::revision,
                    PhysicalStateRemoveS2CPacket::new
            );

    /**
     * For callers without a generation value, generation is sent as 0.
     */
    public PhysicalStateRemoveS2CPacket(UUID subject, long revision) {
        this(subject, 0L, revision);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
