/*
 * A padlock hung on a block (a door, chest or gate). It is a lock holder: the lock it carries
 * guards the block it hangs on, LockInteractions binds and works it, and breaking the padlock
 * detaches its lock. It keeps only the bound lock id; the lock store owns the rest.
 */
package dev.selradex.mcacrime.entity;

import dev.selradex.mcacrime.lockpick.LockpickProfile;
import dev.selradex.mcacrime.locks.LockHolder;
import dev.selradex.mcacrime.locks.LockService;
import dev.selradex.mcacrime.locks.LockTarget;
import dev.selradex.mcacrime.locks.LockTargetNormalizer;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.level.Level;

/** A placed padlock. */
public class PadlockEntity extends HangingEntity implements LockHolder {
    /** Pins of a padlock. */
    private static final int PINS = 4;
    @Nullable private UUID lockId;

    public PadlockEntity(EntityType<? extends PadlockEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public Optional<UUID> lockId() {
        return Optional.ofNullable(lockId);
    }

    @Override
    public boolean bindLock(UUID lockId) {
        this.lockId = lockId;
        onLockChanged();
        return true;
    }

    @Override
    public LockTarget lockTarget() {
        return LockTargetNormalizer.forBlock((ServerLevel) level(), level().dimension().location(), m_31748_());
    }

    @Override
    public Component lockDisplayName() {
        return getDisplayName();
    }

    @Override
    public LockpickProfile pickProfile(boolean advanced) {
        return LockpickProfile.of(PINS, advanced);
    }

    /** A padlock hangs only on a block that is still there. */
    @Override
    public boolean m_7088_() {
        return !level().getBlockState(m_31748_()).isAir();
    }

    @Override
    public void m_5553_(@Nullable Entity breaker) {
        if (!level().isClientSide()) LockService.detach(LockService.data(level()), lockId);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putLong("Anchor", m_31748_().asLong());
        if (lockId != null) tag.putUUID("Lock", lockId);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        f_31698_ = BlockPos.of(tag.getLong("Anchor"));
        m_7087_();
        lockId = tag.hasUUID("Lock") ? tag.getUUID("Lock") : null;
    }
}
