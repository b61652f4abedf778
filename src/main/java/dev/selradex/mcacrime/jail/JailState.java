/*
 * A player's current jail sentence, kept in the player's crime attachment: the sentence id, the
 * anchor and radius that hold the prisoner, whether the anchor is a temporary cell, whether the
 * prisoner escaped, and the online ticks left to serve. Saved with the attachment as NBT.
 */
package dev.selradex.mcacrime.jail;

import dev.selradex.mcacrime.util.BlockPosNbt;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** One player's jail sentence (mutable). */
public final class JailState {

    @Nullable private final UUID sentenceId;
    @Nullable private BlockPos jailAnchor;
    private ResourceLocation jailDim;
    private int jailRadius;
    private boolean temporaryCell;
    private boolean escaped;
    private long remainingOnlineTicks;

    public JailState(@Nullable UUID sentenceId, @Nullable BlockPos jailAnchor, ResourceLocation jailDim,
                     int jailRadius, boolean temporaryCell, long remainingOnlineTicks) {
        this.sentenceId = sentenceId;
        this.jailAnchor = jailAnchor;
        this.jailDim = jailDim;
        this.jailRadius = jailRadius;
        this.temporaryCell = temporaryCell;
        this.remainingOnlineTicks = remainingOnlineTicks;
    }

    @Nullable
    public UUID getSentenceId() {
        return sentenceId;
    }

    @Nullable
    public BlockPos getJailAnchor() {
        return jailAnchor;
    }

    public ResourceLocation getJailDim() {
        return jailDim;
    }

    public int getJailRadius() {
        return jailRadius;
    }

    public boolean hasValidAnchor() {
        return jailAnchor != null && jailDim != null && jailRadius >= 0;
    }

    public boolean isTemporaryCell() {
        return temporaryCell;
    }

    public boolean isEscaped() {
        return escaped;
    }

    public void setEscaped(boolean escaped) {
        this.escaped = escaped;
    }

    /** Escaped from a temporary (cuffed) hold: no region holds the prisoner any more. */
    public boolean isCuffEscape() {
        return escaped && temporaryCell;
    }

    public long getRemainingOnlineTicks() {
        return remainingOnlineTicks;
    }

    /** Counts served online time off the sentence. */
    public void serve(long ticks) {
        remainingOnlineTicks -= ticks;
    }

    /** Moves the confinement to another anchor. */
    public void reanchor(BlockPos pos, ResourceLocation dim, int radius, boolean temporaryCell) {
        this.jailAnchor = pos.immutable();
        this.jailDim = dim;
        this.jailRadius = radius;
        this.temporaryCell = temporaryCell;
    }

    public JailState copy() {
        JailState copy = new JailState(sentenceId, jailAnchor, jailDim, jailRadius, temporaryCell, remainingOnlineTicks);
        copy.escaped = escaped;
        return copy;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        if (sentenceId != null) tag.putUUID("sentence", sentenceId);
        if (jailAnchor != null) tag.put("anchor", BlockPosNbt.write(jailAnchor));
        tag.putString("dim", jailDim.toString());
        tag.putInt("radius", jailRadius);
        tag.putBoolean("temporary", temporaryCell);
        tag.putBoolean("escaped", escaped);
        tag.putLong("remaining", remainingOnlineTicks);
        return tag;
    }

    public static JailState load(CompoundTag tag) {
        JailState jail = new JailState(tag.hasUUID("sentence") ? tag.getUUID("sentence") : null,
                tag.contains("anchor") ? BlockPosNbt.read(tag, "anchor") : null,
                ResourceLocation.parse(tag.getString("dim")), tag.getInt("radius"),
                tag.getBoolean("temporary"), tag.getLong("remaining"));
        jail.escaped = tag.getBoolean("escaped");
        return jail;
    }
}
