/*
 * Client-to-server request to apply one operation from a decree menu, tagged with a nonce and the
 * menu revision the client saw. The server decodes it, runs it through the packet guard under the
 * action budget, and passes it to the decree menu service.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.decree.DecreeMenuService;
import dev.selradex.mcacrime.decree.DecreeService;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;

public record DecreeActionC2SPacket(UUID nonce,
                                    UUID menuId,
                                    int revision,
                                    DecreeMenuService.Op op,
                                    UUID subject,
                                    String reason) {

    /**
     * Fields are written in the exact order decode reads them. A null op or reason is sent as an
     * empty string, and both strings are bounded by the shared id length limit.
     */
    public static void encode(DecreeActionC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.nonce);
        buf.m_130077_(msg.menuId);
        buf.m_130130_(msg.revision);
        buf.m_130072_(msg.op == null ? "" : msg.op.name(), PacketBounds.MAX_ID_LENGTH);
        buf.m_130077_(msg.subject);
        buf.m_130072_(msg.reason == null ? "" : msg.reason, PacketBounds.MAX_ID_LENGTH);
    }

    public static DecreeActionC2SPacket decode(FriendlyByteBuf buf) {
        UUID nonce = buf.m_130259_();
        UUID menu = buf.m_130259_();
        int revision = buf.m_130242_();
        // An op name that readEnum cannot resolve becomes a null op.
        DecreeMenuService.Op op = PacketBounds.readEnum(buf, DecreeMenuService.Op.class).orElse(null);
        UUID subject = buf.m_130259_();
        String reason = PacketBounds.readId(buf);
        return new DecreeActionC2SPacket(nonce, menu, revision, op, subject, reason);
    }

    public static void handle(DecreeActionC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPacketGuard.accept(ctx, RequestBudget.Category.ACTION, sp -> {
            DecreeService.Outcome outcome = DecreeMenuService.submit(sp, msg.menuId, msg.revision,
                    msg.nonce, msg.op, msg.subject, msg.reason);
            // Only a refused outcome produces feedback, built from the refusal's message key.
            if (!outcome.ok()) {
                sp.m_213846_(Component.m_237115_(outcome.refusal().messageKey()));
            }
        });
    }
}
