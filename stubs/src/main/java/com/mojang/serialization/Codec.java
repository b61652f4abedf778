/* Plain stand-in for the host (Minecraft), written from the mod's callers: a two-way mapping between a value and its NBT form (saved item data components). */
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    Codec<String> STRING = of(StringTag::valueOf, Tag::getAsString);
    Codec<Long> LONG = of(LongTag::valueOf, tag -> ((NumericTag) tag).getAsLong());

    /** Host-internal: the value's NBT form. */
    Tag encode(A value);

    /** Host-internal: the value read back from its NBT form. */
    A decode(Tag tag);

    /** Host-internal: a codec from its two directions. */
    static <A> Codec<A> of(Function<A, Tag> encode, Function<Tag, A> decode) {
        return new Codec<>() {
            @Override public Tag encode(A value) { return encode.apply(value); }
            @Override public A decode(Tag tag) { return decode.apply(tag); }
        };
    }

    /** A map kept as a compound, each key in its string form. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return of(map -> {
            CompoundTag tag = new CompoundTag();
            map.forEach((key, value) -> tag.put(keys.encode(key).getAsString(), values.encode(value)));
            return tag;
        }, tag -> {
            Map<K, V> map = new LinkedHashMap<>();
            for (String key : ((CompoundTag) tag).getAllKeys()) map.put(keys.decode(StringTag.valueOf(key)), values.decode(((CompoundTag) tag).get(key)));
            return Collections.unmodifiableMap(map);
        });
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(value -> encode(from.apply(value)), tag -> to.apply(decode(tag)));
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            ListTag tag = new ListTag();
            for (A value : list) tag.add(encode(value));
            return tag;
        }, tag -> {
            List<A> list = new ArrayList<>();
            for (Tag element : (ListTag) tag) list.add(decode(element));
            return Collections.unmodifiableList(list);
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>() {
            @Override public void encode(A value, CompoundTag into) { into.put(name, Codec.this.encode(value)); }
            @Override public A decode(CompoundTag from) { return Codec.this.decode(from.get(name)); }
        };
    }
}
