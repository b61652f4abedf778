/* Plain stand-in for the host (Minecraft), written from the mod's callers: the type (identity) of an item data component, with its saved or its wire codec (a type with neither fails to build, as in the game). */
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import java.util.Objects;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T> {
    default StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return null; }
    default Codec<T> codec() { return null; }

    static <T> Builder<T> builder() { return new Builder<>(); }

    class Builder<T> {
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;
        private Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            this.streamCodec = codec;
            return this;
        }

        public DataComponentType<T> build() {
            StreamCodec<? super RegistryFriendlyByteBuf, T> wire = streamCodec;
            Codec<T> saved = wire == null ? Objects.requireNonNull(codec, "Missing Codec for component") : codec;
            return new DataComponentType<>() {
                @Override public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return wire; }
                @Override public Codec<T> codec() { return saved; }
            };
        }
    }
}
