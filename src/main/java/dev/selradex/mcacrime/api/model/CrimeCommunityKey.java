/*
 * The identity of one village community (a jurisdiction): its dimension and the village id. Used as
 * a map key, saved inside decrees and handed to other mods through the API.
 */
package dev.selradex.mcacrime.api.model;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * A village community, by dimension and village id.
 */
public record CrimeCommunityKey(ResourceLocation dimension, int villageId) {

    /** The key, or empty for a missing dimension or a negative village id. */
    public static Optional<CrimeCommunityKey> of(ResourceLocation dimension, int villageId) {
        return dimension == null || villageId < 0 ? Optional.empty()
                : Optional.of(new CrimeCommunityKey(dimension, villageId));
    }

    public static Optional<CrimeCommunityKey> of(ResourceKey<Level> dimension, int villageId) {
        return dimension == null ? Optional.empty() : of(dimension.location(), villageId);
    }

    /** {@code <dimension>/<villageId>}. */
    public String asString() {
        return dimension + "/" + villageId;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("dimension", dimension.toString());
        tag.putInt("village", villageId);
        return tag;
    }

    public static Optional<CrimeCommunityKey> load(CompoundTag tag) {
        if (tag == null || !tag.contains("dimension")) return Optional.empty();
        ResourceLocation dimension = ResourceLocation.tryParse(tag.getString("dimension"));
        return of(dimension, tag.getInt("village"));
    }
}
