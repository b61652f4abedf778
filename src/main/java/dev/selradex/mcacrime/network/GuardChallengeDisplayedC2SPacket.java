/*
 * Client-to-server notice that the challenge menu of one guard encounter is on screen, so the
 * server starts that encounter's countdown. handle runs it under the CHALLENGE budget.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.enforcement.GuardChallengeService;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The challenge menu of {@code encounterId} has been shown. */
public record GuardChallengeDisplayedC2SPacket(UUID encounterId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<GuardChallengeDisplayedC2SPacket> TYPE =
            new CustomPacketPayload.Type<>(McaCrime.id("guard_challenge_displayed"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GuardChallengeDisplayedC2SPacket> STREAM_CODEC =
            StreamCodec.composite(UUIDUtil.STREAM_CODEC, GuardChallengeDisplayedC2SPacket::encounterId,
                    GuardChallengeDisplayedC2SPacket::new);

    static void handle(GuardChallengeDisplayedC2SPacket msg, IPayloadContext context) {
        ServerPacketGuard.accept(context, RequestBudget.Category.CHALLENGE,
                player -> GuardChallengeService.displayed(player, msg.encounterId));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
