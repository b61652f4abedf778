/* Plain stand-in for the host (NeoForge), written from the mod's callers: records each payload's codec and handlers for in-process delivery. */
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** Host-internal: one registration per payload id (the handler on the client end and on the server end). */
    public record Registration(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> toClient, IPayloadHandler<?> toServer) {}

    /** Host-internal: cleared by the loader on each start. */
    public static final Map<ResourceLocation, Registration> PAYLOADS = new HashMap<>();

    private <T extends CustomPacketPayload> PayloadRegistrar add(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                 IPayloadHandler<T> toClient, IPayloadHandler<T> toServer) {
        Registration old = PAYLOADS.get(type.id());
        PAYLOADS.put(type.id(), new Registration(codec, toClient != null ? toClient : old == null ? null : old.toClient(),
                toServer != null ? toServer : old == null ? null : old.toServer()));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, null);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, null, handler);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, handler);
    }

    public PayloadRegistrar optional() { return this; }

    public PayloadRegistrar versioned(String version) { return this; }
}
