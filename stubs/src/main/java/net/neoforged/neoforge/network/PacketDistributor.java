/* Plain stand-in for the host (NeoForge), written from the mod's callers: sends payloads between the one server and the one client in-process (encode, decode, handle). */
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.concurrent.CompletableFuture;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * NeoForge sends over the network, but this stub delivers at once in-process, and only ever to the
 * one client player the loader holds.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (ModLoader.clientPlayer == null) return;
        deliver(false, payload);
        for (CustomPacketPayload p : payloads) deliver(false, p);
        ModLoader.clientPlayer.containerMenu.broadcastChanges(); // the server sends its open menu's changes, as every tick
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (player == null || player != ModLoader.clientPlayer) return;
        deliver(true, payload);
        for (CustomPacketPayload p : payloads) deliver(true, p);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sendToPlayer(ModLoader.clientPlayer, payload, payloads);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (ModLoader.clientPlayer != null && ModLoader.clientPlayer.level() == level) sendToPlayer(ModLoader.clientPlayer, payload, payloads);
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity != ModLoader.clientPlayer) sendToPlayersTrackingEntityAndSelf(entity, payload, payloads);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // This stub only checks for the same level, not for NeoForge's tracking range.
        if (ModLoader.clientPlayer != null && ModLoader.clientPlayer.level() == entity.level()) sendToPlayer(ModLoader.clientPlayer, payload, payloads);
    }

    /** Host-internal: encode with the registered codec, decode a copy, and run the handler of the receiving end. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliver(boolean toClient, CustomPacketPayload payload) {
        PayloadRegistrar.Registration reg = PayloadRegistrar.PAYLOADS.get(payload.type().id());
        IPayloadHandler handler = reg == null ? null : toClient ? reg.toClient() : reg.toServer();
        if (handler == null) throw new IllegalStateException("No " + (toClient ? "client" : "server") + " handler registered for payload " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), ModLoader.server.registryAccess());
        StreamCodec codec = reg.codec();
        codec.encode(buf, payload);
        Object copy = codec.decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        ServerPlayer player = ModLoader.clientPlayer;
        handler.handle((CustomPacketPayload) copy, new IPayloadContext() {
            public Player player() { return player; }
            // Runs the work at once on the caller's thread, whereas NeoForge queues it for the
            // main thread.
            public CompletableFuture<Void> enqueueWork(Runnable work) { work.run(); return CompletableFuture.completedFuture(null); }
            public void reply(CustomPacketPayload answer) { deliver(!toClient, answer); }
        });
    }
}
