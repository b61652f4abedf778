/* Plain stand-in for the host (Minecraft), written from the mod's callers: data attached to a block position; 1.21 save/load hooks dispatch to the 1.20.1 names. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * setChanged does nothing here, where the game marks the chunk for saving and updates comparators;
 * saving and loading run only the subclass hooks, with no data components, and m_187482_ passes
 * null registries when no level is set.
 */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { this.type = type; this.worldPosition = pos.immutable(); this.blockState = state; }

    public BlockEntityType<?> getType() { return type; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public boolean hasLevel() { return level != null; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    /** Host-internal: the level keeps this in step with the block at the position. */
    public void setBlockState(BlockState state) { blockState = state; }

    public void setChanged() {}
    public void m_6596_() { setChanged(); }
    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; }
    public void clearRemoved() { remove = false; }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) { m_183515_(tag); }
    protected void m_183515_(CompoundTag tag) {}
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) { m_142466_(tag); }
    public void m_142466_(CompoundTag tag) {}

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }
    public final CompoundTag m_187482_() { return saveWithoutMetadata(level == null ? null : level.registryAccess()); }
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) { loadAdditional(tag, registries); }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return m_5995_(); }
    public CompoundTag m_5995_() { return new CompoundTag(); }
    public Packet<ClientGamePacketListener> getUpdatePacket() { return m_58483_(); }
    public Packet<ClientGamePacketListener> m_58483_() { return null; }
}
