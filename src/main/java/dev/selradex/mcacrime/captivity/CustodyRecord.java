/*
 * One subject's custody: the captive, who holds them, whether the holding is lawful, the custody id
 * stamped on restraints applied under it, the sentence bound to it, and where it began.
 * The owner and the sentence change in place; the holder of the record marks the world data dirty.
 */
package dev.selradex.mcacrime.captivity;

import dev.selradex.mcacrime.util.BlockPosNbt;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** One subject's custody. */
public final class CustodyRecord {

    private final UUID custodyId;
    private final UUID captive;
    private CustodyOwner owner;
    private final boolean lawful;
    private final BlockPos site;
    private final ResourceLocation dimension;
    @Nullable
    private UUID sentenceId;

    public CustodyRecord(UUID custodyId, UUID captive, CustodyOwner owner, boolean lawful, BlockPos site,
            ResourceLocation dimension, @Nullable UUID sentenceId) {
        this.custodyId = custodyId;
        this.captive = captive;
        this.owner = owner;
        this.lawful = lawful;
        this.site = site;
        this.dimension = dimension;
        this.sentenceId = sentenceId;
    }

    public UUID getCustodyId() {
        return custodyId;
    }

    public UUID getCaptive() {
        return captive;
    }

    @Nullable
    public CustodyOwner getOwner() {
        return owner;
    }

    void setOwner(CustodyOwner owner) {
        this.owner = owner;
    }

    public boolean isLawful() {
        return lawful;
    }

    @Nullable
    public UUID getSentenceId() {
        return sentenceId;
    }

    public void setSentenceId(@Nullable UUID sentenceId) {
        this.sentenceId = sentenceId;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", custodyId);
        tag.putUUID("captive", captive);
        tag.put("owner", owner.save());
        tag.putBoolean("lawful", lawful);
        tag.put("site", BlockPosNbt.write(site));
        tag.putString("dimension", dimension.toString());
        if (sentenceId != null) {
            tag.putUUID("sentence", sentenceId);
        }
        return tag;
    }

    public static CustodyRecord load(CompoundTag tag) {
        return new CustodyRecord(tag.getUUID("id"), tag.getUUID("captive"),
                CustodyOwner.load(tag.getCompound("owner")), tag.getBoolean("lawful"),
                BlockPosNbt.read(tag, "site"), ResourceLocation.parse(tag.getString("dimension")),
                tag.hasUUID("sentence") ? tag.getUUID("sentence") : null);
    }
}
