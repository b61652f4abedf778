/*
 * Stream codecs the mod's payloads need that the stock codec set does not offer.
 */
package dev.selradex.mcacrime.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Extra stream codecs for the mod's payloads. */
public final class CrimeStreamCodecs {

    /** A full eight-byte long, so counters keep their exact value whatever their size. */
    public static final StreamCodec<FriendlyByteBuf, Long> LONG =
            StreamCodec.of((buf, value) -> buf.writeLong(value), FriendlyByteBuf::readLong);

    private CrimeStreamCodecs() {
    }
}
