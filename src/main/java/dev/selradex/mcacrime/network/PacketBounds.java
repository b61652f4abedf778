/*
 * Bounded reads for the mod's packet decoders. Every count and string taken off the wire is checked
 * against a limit before anything is allocated or parsed, and a value outside it fails the whole
 * packet with a DecoderException, the same way the buffer's own reads fail.
 */
package dev.selradex.mcacrime.network;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Reads that turn bad wire data into a {@link DecoderException} instead of large allocations. */
public final class PacketBounds {

    /** The length writers pass to {@code writeUtf} for ids and enum names. */
    public static final int MAX_ID_LENGTH = 128;
    /** Longest resource location read back. */
    public static final int MAX_RESOURCE_LOCATION_LENGTH = 256;

    private PacketBounds() {
    }

    /** An enum constant written by name; an empty or unknown name reads as empty. */
    public static <E extends Enum<E>> Optional<E> readEnum(FriendlyByteBuf buf, Class<E> type) {
        String name = readId(buf);
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return Optional.of(constant);
            }
        }
        return Optional.empty();
    }

    public static String readId(FriendlyByteBuf buf) {
        return buf.readUtf(MAX_ID_LENGTH);
    }

    /** A varint count of at most {@code max} entries, then that many entries. */
    public static <T> List<T> readBoundedList(FriendlyByteBuf buf, int max, Function<FriendlyByteBuf, T> entry) {
        int count = readCount(buf, max);
        List<T> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            out.add(entry.apply(buf));
        }
        return out;
    }

    public static ResourceLocation readResourceLocation(FriendlyByteBuf buf) {
        String raw = buf.readUtf(MAX_RESOURCE_LOCATION_LENGTH);
        ResourceLocation id = ResourceLocation.tryParse(raw);
        if (id == null) {
            throw new DecoderException("Invalid resource location: " + raw);
        }
        return id;
    }

    /** A varint count within 0..max. */
    public static int readCount(FriendlyByteBuf buf, int max) {
        int count = buf.readVarInt();
        if (count < 0 || count > max) {
            throw new DecoderException("Count " + count + " outside 0.." + max);
        }
        return count;
    }
}
