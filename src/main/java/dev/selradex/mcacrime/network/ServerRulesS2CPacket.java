/*
 * Sends the key-ring capacity and a string map of server rule values to the client. The encoder
 * writes the capacity, the entry count, then each key and value as strings of up to 64 characters.
 * The decoder rejects a capacity outside 0 to 64, reads the count through PacketBounds.readCount
 * with a bound of 96, and fills an insertion-ordered map. The compact constructor passes values
 * through ServerRules.bounded and stores an unmodifiable ordered copy. of and fromConfig build an
 * instance from LockInteractions and the server's rules.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.locks.LockInteractions;

import io.netty.handler.codec.DecoderException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Server gameplay rules sent to the client. */
public record ServerRulesS2CPacket(int maxKeysPerRing, Map<String, String> values) implements CustomPacketPayload {

    public static final Type<ServerRulesS2CPacket> TYPE = new Type<>(McaCrime.id("server_rules"));

    public static final StreamCodec<FriendlyByteBuf, ServerRulesS2CPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {
                buf.writeVarInt(msg.maxKeysPerRing);
                buf.writeVarInt(msg.values.size());
                // Entries are written in the map's iteration order; the constructor's
                // LinkedHashMap copy keeps insertion order on both sides.
                msg.values.forEach((key, value) -> {
                    buf.writeUtf(key, ServerRules.MAX_LENGTH);
                    buf.writeUtf(value, ServerRules.MAX_LENGTH);
                });
            }, buf -> {
                int capacity = buf.readVarInt();
                // Checked before any map data is read, so a capacity of 65 fails the whole packet.
                if (capacity < 0 || capacity > 64) {
                    throw new DecoderException(
                            "key ring capacity " + capacity + " out of range");
                }
                int count = PacketBounds.readCount(buf, ServerRules.MAX_ENTRIES);
                Map<String, String> values = new LinkedHashMap<>();
                for (int i = 0; i < count; i++) {
                    // If a key repeats on the wire, the later value replaces the earlier one and
                    // the key keeps its first position.
                    values.put(buf.readUtf(ServerRules.MAX_LENGTH), buf.readUtf(ServerRules.MAX_LENGTH));
                }
                return new ServerRulesS2CPacket(capacity, values);
            });

    public ServerRulesS2CPacket {
        // A null map becomes empty; otherwise the bounded entries are copied in order and wrapped
        // so they cannot be modified.
        values = values == null ? Map.of() : Collections.unmodifiableMap(
                new LinkedHashMap<>(ServerRules.bounded(values)));
    }

    /**
     * Carries only the capacity, with an empty rules map.
     */
    public ServerRulesS2CPacket(int maxKeysPerRing) {
        this(maxKeysPerRing, Map.of());
    }

    public static ServerRulesS2CPacket of(@Nullable MinecraftServer server) {
        return new ServerRulesS2CPacket(LockInteractions.maxKeysPerRing(), ServerRules.build(server));
    }

    /** Builds the rules from the currently running server, if any. */
    public static ServerRulesS2CPacket fromConfig() {
        // getCurrentServer can return null when no server is running, and of accepts a null
        // server.
        return of(ServerLifecycleHooks.getCurrentServer());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
