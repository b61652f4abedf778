/* Plain stand-in for the host (Minecraft), written from the mod's callers: the type (identity) of an item data component, optionally with its wire codec. */
package net.minecraft.core.component;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T> {
    default StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return null; }

    static <T> Builder<T> builder() { return new Builder<>(); }

    class Builder<T> {
        private StreamCodec<? super RegistryFriendlyByteBuf, T> codec;

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            this.codec = codec;
            return this;
        }

        public DataComponentType<T> build() {
            StreamCodec<? super RegistryFriendlyByteBuf, T> c = codec;
            return new DataComponentType<>() {
                @Override public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return c; }
            };
        }
    }
}
