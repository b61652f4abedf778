/*
 * One subject held in one detention device: the kind and place of the device, who put them there,
 * whether lawfully, when, the device's occupancy generation at the claim, and the breakout work
 * done so far. Saved by the detention store.
 */
package dev.selradex.mcacrime.detention;

import dev.selradex.mcacrime.util.BlockPosNbt;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** A detention in a device. */
public record DetentionRecord(UUID id, UUID subject, DetentionKind kind, ResourceLocation dim, BlockPos device,
                              String deviceId, @Nullable UUID actor, boolean lawful, long since,
                              long occupantGeneration, int breakoutWork) {

    DetentionRecord withBreakoutWork(int work) {
        return new DetentionRecord(id, subject, kind, dim, device, deviceId, actor, lawful, since,
                occupantGeneration, work);
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.putUUID("subject", subject);
        tag.putString("kind", kind.name());
        tag.putString("dim", dim.toString());
        tag.put("device", BlockPosNbt.write(device));
        tag.putString("deviceId", deviceId);
        if (actor != null) tag.putUUID("actor", actor);
        tag.putBoolean("lawful", lawful);
        tag.putLong("since", since);
        tag.putLong("generation", occupantGeneration);
        tag.putInt("breakout", breakoutWork);
        return tag;
    }

    @Nullable
    static DetentionRecord load(CompoundTag tag) {
        try {
            return new DetentionRecord(tag.getUUID("id"), tag.getUUID("subject"),
                    DetentionKind.valueOf(tag.getString("kind")), ResourceLocation.parse(tag.getString("dim")),
                    BlockPosNbt.read(tag, "device"), tag.getString("deviceId"),
                    tag.hasUUID("actor") ? tag.getUUID("actor") : null, tag.getBoolean("lawful"),
                    tag.getLong("since"), tag.getLong("generation"), tag.getInt("breakout"));
        } catch (RuntimeException malformed) {
            return null;
        }
    }
}
