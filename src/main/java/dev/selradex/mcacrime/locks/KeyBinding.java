/*
 * What a key is cut for: a lock and the binding revision it was cut at. A single key carries its
 * binding in the stack's custom data; a key ring holds a list of them as a data component. A key
 * opens its lock only while the lock's revision still matches.
 */
package dev.selradex.mcacrime.locks;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** A key's cut: lock id and binding revision. */
public record KeyBinding(UUID lockId, long revision) {

    /** Custom-data key under which a single key keeps its binding. */
    private static final String TAG = "mcacrime_key";

    /** The saved form of a binding on a key ring, under the same names a single key uses. */
    public static final Codec<KeyBinding> CODEC = RecordCodecBuilder.create(key -> key.group(
            UUIDUtil.STRING_CODEC.fieldOf("lock").forGetter(KeyBinding::lockId),
            Codec.LONG.fieldOf("revision").forGetter(KeyBinding::revision)).apply(key, KeyBinding::new));

    /** The binding of a single cut key; empty for a blank key or any other item. */
    public static Optional<KeyBinding> read(ItemStack key) {
        CustomData data = key.get(DataComponents.CUSTOM_DATA);
        if (data == null || !data.contains(TAG)) {
            return Optional.empty();
        }
        CompoundTag tag = data.copyTag().getCompound(TAG);
        return Optional.of(new KeyBinding(tag.getUUID("lock"), tag.getLong("revision")));
    }

    /** Cuts the key for this binding. */
    void write(ItemStack key) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("lock", lockId);
        tag.putLong("revision", revision);
        CustomData.update(DataComponents.CUSTOM_DATA, key, custom -> custom.put(TAG, tag));
    }

    /** Whether this key opens the lock: the same lock, cut at its current revision. */
    public boolean opens(LockRecord lock) {
        return lockId.equals(lock.lockId()) && revision == lock.bindingRevision();
    }
}
