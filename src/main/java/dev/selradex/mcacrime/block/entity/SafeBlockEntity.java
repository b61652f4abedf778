/*
 * A safe's contents (27 slots, shown in a generic chest menu) and its lock binding. As a LockHolder
 * it is worked by LockInteractions; lock(data) finds the bound lock record at the safe's lock
 * target. Opening and closing the menu drive the block's OPEN state: startOpen sets it, and a
 * scheduled recheckOpen keeps it only while some player still has this safe open.
 */
package dev.selradex.mcacrime.block.entity;

import dev.selradex.mcacrime.block.SafeBlock;
import dev.selradex.mcacrime.lockpick.LockpickProfile;
import dev.selradex.mcacrime.locks.LockHolder;
import dev.selradex.mcacrime.locks.LockRecord;
import dev.selradex.mcacrime.locks.LockService;
import dev.selradex.mcacrime.locks.LockTarget;
import dev.selradex.mcacrime.locks.LockTargetNormalizer;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Contents and lock binding of a safe. */
public class SafeBlockEntity extends BaseContainerBlockEntity implements LockHolder {
    /** A safe lock has more pins than a padlock. */
    private static final int PINS = 6;
    private static final int SIZE = 27;
    /** Ticks between the checks that close an abandoned safe. */
    private static final int RECHECK_TICKS = 5;

    private NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
    @Nullable private UUID lockId;

    public SafeBlockEntity(BlockPos pos, BlockState state) {
        super(CrimeBlockEntities.SAFE.get(), pos, state);
    }

    @Override
    public Optional<UUID> lockId() {
        return Optional.ofNullable(lockId);
    }

    @Override
    public boolean bindLock(UUID lockId) {
        this.lockId = lockId;
        setChanged();
        onLockChanged();
        return true;
    }

    @Override
    public LockTarget lockTarget() {
        return LockTargetNormalizer.forBlock((ServerLevel) level, level.dimension().location(), worldPosition);
    }

    @Override
    public Component lockDisplayName() {
        return getDisplayName();
    }

    @Override
    public LockpickProfile pickProfile(boolean advanced) {
        return LockpickProfile.of(PINS, advanced);
    }

    /** The lock record this safe is bound to, if it still exists at the safe's lock target. */
    public Optional<LockRecord> lock(CrimeWorldData data) {
        if (lockId == null || data == null || !(level instanceof ServerLevel)) return Optional.empty();
        return LockService.at(data, lockTarget()).filter(record -> record.lockId().equals(lockId));
    }

    @Override
    public void startOpen(Player player) {
        if (player.isSpectator() || level == null) return;
        setOpen(true);
        level.scheduleTick(worldPosition, getBlockState().getBlock(), RECHECK_TICKS);
    }

    @Override
    public void stopOpen(Player player) {
        if (!player.isSpectator() && level != null) level.scheduleTick(worldPosition, getBlockState().getBlock(), RECHECK_TICKS);
    }

    /** Keeps OPEN only while a player nearby still has this safe's menu open. */
    public void recheckOpen() {
        if (level == null || isRemoved()) return;
        boolean open = !level.getEntitiesOfClass(Player.class, new AABB(worldPosition).inflate(5.0),
                player -> player.containerMenu instanceof ChestMenu chest && chest.getContainer() == this).isEmpty();
        setOpen(open);
        if (open) level.scheduleTick(worldPosition, getBlockState().getBlock(), RECHECK_TICKS);
    }

    private void setOpen(boolean open) {
        BlockState state = getBlockState();
        if (state.hasProperty(SafeBlock.OPEN) && state.getValue(SafeBlock.OPEN) != open) {
            level.setBlock(worldPosition, state.setValue(SafeBlock.OPEN, open), 3);
        }
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.mcacrime.safe");
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return ChestMenu.threeRows(containerId, inventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        if (lockId != null) tag.putUUID("Lock", lockId);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        lockId = tag.hasUUID("Lock") ? tag.getUUID("Lock") : null;
    }
}
