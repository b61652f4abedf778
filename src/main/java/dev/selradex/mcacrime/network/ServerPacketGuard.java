/*
 * The one entry for client-to-server handlers: finds the sending player, charges the request to
 * the player's budget in the handler's category, and runs the action on the server thread. A packet
 * without a server player, or one past the budget, is dropped without an answer; the drop is only
 * logged at debug level, so a flooding client learns nothing from it.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Resolves the sender, charges its request budget and runs the action on the server thread. */
public final class ServerPacketGuard {

    private ServerPacketGuard() {
    }

    /** For payloads registered with the payload registrar. */
    public static void accept(IPayloadContext context, RequestBudget.Category category, Consumer<ServerPlayer> action) {
        if (context.player() instanceof ServerPlayer player) {
            context.enqueueWork(() -> run(player, category, action));
        }
    }

    /** For messages of the older channel. */
    public static void accept(Supplier<NetworkEvent.Context> context, RequestBudget.Category category,
                              Consumer<ServerPlayer> action) {
        NetworkEvent.Context ctx = context.get();
        ctx.setPacketHandled(true);
        ServerPlayer player = ctx.getSender();
        if (player != null) {
            ctx.enqueueWork(() -> run(player, category, action));
        }
    }

    private static void run(ServerPlayer player, RequestBudget.Category category, Consumer<ServerPlayer> action) {
        if (player.getServer() == null
                || !RequestBudget.charge(player.getUUID(), category, player.getServer().getTickCount())) {
            McaCrime.LOGGER.debug("MCA: Crime — dropped a {} request from {}: over budget",
                    category, player.getGameProfile().getName());
            return;
        }
        action.accept(player);
    }
}
