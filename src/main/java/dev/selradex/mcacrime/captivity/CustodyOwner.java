/*
 * Who holds a custody record: the owner kind, the holder's id when the holder is a person, and for a
 * jail the village, anchor and dimension of the cell. Saved inside the custody record.
 */
package dev.selradex.mcacrime.captivity;

import dev.selradex.mcacrime.util.BlockPosNbt;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** The holder of a custody record. */
public record CustodyOwner(CustodyOwnerType type, @Nullable UUID holder, int villageId,
        @Nullable BlockPos anchor, @Nullable ResourceLocation dimension) {

    public static CustodyOwner officer(UUID officer) {
        return new CustodyOwner(CustodyOwnerType.OFFICER, officer, -1, null, null);
    }

    /** A jail cell; {@code villageId} is -1 when the jail belongs to no village. */
    public static CustodyOwner jail(int villageId, @Nullable BlockPos anchor, ResourceLocation dimension) {
        return new CustodyOwner(CustodyOwnerType.JAIL, null, villageId, anchor, dimension);
    }

    public static CustodyOwner npcCaptor(UUID captor) {
        return new CustodyOwner(CustodyOwnerType.NPC_CAPTOR, captor, -1, null, null);
    }

    public static CustodyOwner playerCaptor(UUID captor) {
        return new CustodyOwner(CustodyOwnerType.PLAYER_CAPTOR, captor, -1, null, null);
    }

    /** The holding person, absent for a jail. */
    public Optional<UUID> ownerUuid() {
        return Optional.ofNullable(holder);
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("type", type.name());
        if (holder != null) {
            tag.putUUID("holder", holder);
        }
        tag.putInt("village", villageId);
        if (anchor != null) {
            tag.put("anchor", BlockPosNbt.write(anchor));
        }
        if (dimension != null) {
            tag.putString("dimension", dimension.toString());
        }
        return tag;
    }

    static CustodyOwner load(CompoundTag tag) {
        return new CustodyOwner(CustodyOwnerType.valueOf(tag.getString("type")),
                tag.hasUUID("holder") ? tag.getUUID("holder") : null,
                tag.getInt("village"),
                tag.contains("anchor") ? BlockPosNbt.read(tag, "anchor") : null,
                tag.contains("dimension") ? ResourceLocation.parse(tag.getString("dimension")) : null);
    }
}
