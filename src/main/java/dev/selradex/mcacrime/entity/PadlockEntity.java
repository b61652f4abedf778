/*
 * A padlock hung on a block (a door, chest or gate). It stays while the block it hangs on is there
 * and keeps only that block's position.
 */
package dev.selradex.mcacrime.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.level.Level;

/** A placed padlock. */
public class PadlockEntity extends HangingEntity {
    public PadlockEntity(EntityType<? extends PadlockEntity> type, Level level) {
        super(type, level);
    }

    /** A padlock hangs only on a block that is still there. */
    @Override
    public boolean m_7088_() {
        return !level().getBlockState(m_31748_()).isAir();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putLong("Anchor", m_31748_().asLong());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        f_31698_ = BlockPos.of(tag.getLong("Anchor"));
        m_7087_();
    }
}
