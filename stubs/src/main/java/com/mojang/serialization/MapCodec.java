/* Plain stand-in for the host (Minecraft), written from the mod's callers: the fields a value keeps in a compound (a record's field, a block type). */
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;

public abstract class MapCodec<A> {
    /** Host-internal: writes the value's fields into the compound. */
    public abstract void encode(A value, CompoundTag into);

    /** Host-internal: reads the value back from the compound. */
    public abstract A decode(CompoundTag from);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>((owner, into) -> encode(getter.apply(owner), into), this::decode);
    }
}
