/* Plain stand-in for the host (Minecraft), written from the mod's callers: a codec for a record built from the codecs of its fields. */
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;

public final class RecordCodecBuilder<O, F> {
    private final BiConsumer<O, CompoundTag> encoder;
    private final Function<CompoundTag, F> decoder;

    /** Host-internal: writes part of the owner into a compound, and reads that part back. */
    public RecordCodecBuilder(BiConsumer<O, CompoundTag> encoder, Function<CompoundTag, F> decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return Codec.of(value -> {
            CompoundTag tag = new CompoundTag();
            record.encoder.accept(value, tag);
            return tag;
        }, tag -> record.decoder.apply((CompoundTag) tag));
    }

    public static final class Instance<O> {
        public <T1, T2> Fields2<O, T1, T2> group(RecordCodecBuilder<O, T1> first, RecordCodecBuilder<O, T2> second) {
            return new Fields2<>(first, second);
        }
    }

    /** Two fields of a record, joined into the record by {@link #apply}. */
    public record Fields2<O, T1, T2>(RecordCodecBuilder<O, T1> first, RecordCodecBuilder<O, T2> second) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<T1, T2, O> constructor) {
            return new RecordCodecBuilder<>(first.encoder.andThen(second.encoder),
                    tag -> constructor.apply(first.decoder.apply(tag), second.decoder.apply(tag)));
        }
    }
}
