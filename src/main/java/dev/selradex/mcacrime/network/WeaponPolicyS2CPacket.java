/*
 * Wraps a WeaponPolicySnapshot as a server-to-client custom payload, and its codec reuses the
 * snapshot's own stream codec, so the wire form is exactly the snapshot's encoding with nothing
 * added.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.item.weapon.WeaponPolicySnapshot;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server-to-client payload carrying the weapon policy as a
 * {@link WeaponPolicySnapshot}.
 */
public record WeaponPolicyS2CPacket(WeaponPolicySnapshot policy) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<WeaponPolicyS2CPacket> TYPE =
        new CustomPacketPayload.Type<>(McaCrime.id("weapon_policy"));

    /**
     * Decoding builds the record from the decoded snapshot and encoding reads it back through
     * policy(), so both directions stay symmetric.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WeaponPolicyS2CPacket> STREAM_CODEC =
        WeaponPolicySnapshot.STREAM_CODEC
            .map(WeaponPolicyS2CPacket::new, WeaponPolicyS2CPacket::policy);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
