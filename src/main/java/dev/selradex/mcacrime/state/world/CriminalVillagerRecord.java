/*
 * The criminal job of one villager as kept in the world data: which job it holds and when it last
 * mugged someone. Saved to and loaded from NBT.
 */
package dev.selradex.mcacrime.state.world;

import dev.selradex.mcacrime.job.CriminalJob;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/**
 * A villager's criminal job entry.
 */
public record CriminalVillagerRecord(UUID villagerId, CriminalJob job, long lastMugAt) {

    public CriminalVillagerRecord withMug(long gameTime) {
        return new CriminalVillagerRecord(villagerId, job, gameTime);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("villager", villagerId);
        tag.putString("job", job.id());
        tag.putLong("lastMug", lastMugAt);
        return tag;
    }

    @Nullable
    public static CriminalVillagerRecord load(CompoundTag tag) {
        return tag.hasUUID("villager")
                ? new CriminalVillagerRecord(tag.getUUID("villager"), CriminalJob.parse(tag.getString("job")),
                        tag.getLong("lastMug"))
                : null;
    }
}
