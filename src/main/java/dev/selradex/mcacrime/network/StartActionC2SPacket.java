/*
 * Client-to-server choice of one action from a villager's crime action menu, sent by the action
 * menu screen. The server checks the player and the villager again as for the menu request, then
 * CrimeActions re-evaluates and starts the action. handle runs it under the ACTION budget.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.action.CrimeActions;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Start {@code action} on the villager {@code target}. */
public record StartActionC2SPacket(UUID target, ResourceLocation action) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<StartActionC2SPacket> TYPE =
            new CustomPacketPayload.Type<>(McaCrime.id("start_action"));

    public static final StreamCodec<FriendlyByteBuf, StartActionC2SPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {
                buf.writeUUID(msg.target);
                buf.writeResourceLocation(msg.action);
            }, buf -> new StartActionC2SPacket(buf.readUUID(), PacketBounds.readResourceLocation(buf)));

    static void handle(StartActionC2SPacket msg, IPayloadContext context) {
        ServerPacketGuard.accept(context, RequestBudget.Category.ACTION, player -> {
            LivingEntity villager = RequestActionMenuC2SPacket.reachableVillager(player, msg.target);
            if (villager != null && ActionValidation.actionable(player)) {
                CrimeActions.start(player, villager, msg.action);
            }
        });
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
