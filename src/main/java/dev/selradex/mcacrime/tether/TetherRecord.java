/*
 * One tether from a holder to a subject: its kind, who owns the chain (and whether the chain goes
 * back to them on release), whether it is suspended while its holder is away, and for an anchored
 * tether the knot's dimension and block. Saved in the tether store.
 */
package dev.selradex.mcacrime.tether;

import dev.selradex.mcacrime.util.BlockPosNbt;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** A tether from a holder to a subject. */
public record TetherRecord(UUID id, UUID subject, UUID holder, TetherKind kind, @Nullable UUID chainOwner,
        boolean returnOnRelease, boolean suspended, @Nullable ResourceLocation dimension, @Nullable BlockPos anchor) {

    TetherRecord withSuspended(boolean suspended) {
        return new TetherRecord(id, subject, holder, kind, chainOwner, returnOnRelease, suspended, dimension, anchor);
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.putUUID("subject", subject);
        tag.putUUID("holder", holder);
        tag.putString("kind", kind.name());
        if (chainOwner != null) {
            tag.putUUID("chain_owner", chainOwner);
        }
        tag.putBoolean("return", returnOnRelease);
        tag.putBoolean("suspended", suspended);
        if (dimension != null && anchor != null) {
            tag.putString("dimension", dimension.toString());
            tag.put("anchor", BlockPosNbt.write(anchor));
        }
        return tag;
    }

    static TetherRecord load(CompoundTag tag) {
        boolean anchored = tag.contains("anchor");
        return new TetherRecord(tag.getUUID("id"), tag.getUUID("subject"), tag.getUUID("holder"),
                TetherKind.valueOf(tag.getString("kind")), tag.hasUUID("chain_owner") ? tag.getUUID("chain_owner") : null,
                tag.getBoolean("return"), tag.getBoolean("suspended"),
                anchored ? ResourceLocation.parse(tag.getString("dimension")) : null,
                anchored ? BlockPosNbt.read(tag, "anchor") : null);
    }
}
