/* Plain stand-in for the host (Minecraft), written from the mod's callers: an entity fixed to a block position (the 1.20.1-named hooks are the ones subclasses override). */
package net.minecraft.world.entity.decoration;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class HangingEntity extends Entity {
    protected BlockPos f_31698_;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) { super(type, level); f_31698_ = BlockPos.ZERO; }
    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level, BlockPos pos) { this(type, level); f_31698_ = pos; }

    public BlockPos m_31748_() { return f_31698_; }

    /** Setting the position moves the anchor to the block there and rebuilds the box. */
    @Override public void m_6034_(double x, double y, double z) { f_31698_ = BlockPos.containing(x, y, z); m_7087_(); }

    /** Every 100 ticks a hanging entity that no longer survives is dropped. */
    @Override public void tick() {
        super.tick();
        if (!level().isClientSide() && tickCount % 100 == 0 && !isRemoved() && !m_7088_()) { discard(); m_5553_(null); }
    }
    @Override public boolean isPickable() { return true; }
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (isRemoved()) return false;
        discard();
        m_5553_(source.getEntity());
        return true;
    }

    protected void m_7087_() {
        m_20343_(f_31698_.getX() + 0.5, f_31698_.getY() + 0.5, f_31698_.getZ() + 0.5);
        double w = m_7076_() / 32.0, h = m_7068_() / 32.0;
        m_20011_(new net.minecraft.world.phys.AABB(getX() - w, getY() - h, getZ() - w, getX() + w, getY() + h, getZ() + w));
    }
    protected void m_6022_(Direction direction) {}
    public int m_7076_() { return 16; }
    public int m_7068_() { return 16; }
    public boolean m_7088_() { return true; }
    public void m_5553_(@Nullable Entity breaker) {}
    public void m_7084_() {}
}
