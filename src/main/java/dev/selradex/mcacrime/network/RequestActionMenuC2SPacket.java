/*
 * Client-to-server request for the crime action menu of one villager, sent by the crime button on
 * the villager mod's interaction screen. The server checks the villager again (loaded in the
 * player's level, alive, a villager of that mod, within reach) and answers with the menu; any
 * other request is dropped.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.action.CrimeActions;
import dev.selradex.mcacrime.compat.McaCompat;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Asks for the crime action menu of {@code villagerId}. */
public record RequestActionMenuC2SPacket(UUID villagerId) implements CustomPacketPayload {

    /** Squared reach within which a villager's menu is offered. */
    private static final double REACH_SQR = 8.0 * 8.0;

    public static final CustomPacketPayload.Type<RequestActionMenuC2SPacket> TYPE =
            new CustomPacketPayload.Type<>(McaCrime.id("request_action_menu"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestActionMenuC2SPacket> STREAM_CODEC =
            StreamCodec.composite(UUIDUtil.STREAM_CODEC, RequestActionMenuC2SPacket::villagerId,
                    RequestActionMenuC2SPacket::new);

    static void handle(RequestActionMenuC2SPacket msg, IPayloadContext context) {
        ServerPacketGuard.accept(context, RequestBudget.Category.MENU, player -> {
            LivingEntity villager = reachableVillager(player, msg.villagerId);
            if (villager != null) {
                CrimeNetwork.sendToPlayer(player,
                        ActionMenuS2CPacket.villager(villager.getUUID(), CrimeActions.menu(player, villager)));
            }
        });
    }

    /** The villager {@code id} if loaded in the player's level, alive, a villager of that mod and within reach. */
    @Nullable
    static LivingEntity reachableVillager(ServerPlayer player, UUID id) {
        return player.serverLevel().getEntity(id) instanceof LivingEntity villager && villager.isAlive()
                && McaCompat.isMcaVillager(villager) && player.distanceToSqr(villager) <= REACH_SQR ? villager : null;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
