/* Plain stand-in for the host (Minecraft), written from the mod's callers: an entity with health, effects, equipment and sight. */
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;

public abstract class LivingEntity extends Entity {
    private float health, absorption;
    protected float maxHealth = 20.0F;
    private int deathTime;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    @Nullable private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = maxHealth;
    }

    @Override public void tick() {
        super.tick();
        effects.values().removeIf(e -> !e.tick());
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack from = lastEquipment.getOrDefault(slot, ItemStack.EMPTY), to = getItemBySlot(slot);
            if (from.isEmpty() && to.isEmpty() || from.getCount() == to.getCount() && ItemStack.isSameItemSameComponents(from, to)) continue;
            lastEquipment.put(slot, to.copy());
            NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, from, to));
        }
        if (health <= 0 && ++deathTime >= 20 && !(this instanceof net.minecraft.world.entity.player.Player)) discard();
    }

    // health and damage
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return maxHealth; }
    public float getAbsorptionAmount() { return absorption; }
    public void setAbsorptionAmount(float amount) { absorption = Math.max(0, amount); }
    @Override public boolean isAlive() { return super.isAlive() && health > 0; }
    @Override public boolean isPickable() { return !isRemoved(); }
    /**
     * Unlike Minecraft, no armour, resistance or invulnerability ticks apply, so each hit lands in
     * full; only LivingDamageEvent.Post is posted, so nothing can change the amount beforehand.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (!isAlive() || amount <= 0) return false;
        float soaked = Math.min(absorption, amount);
        absorption -= soaked;
        setHealth(health - (amount - soaked));
        hurtMarked = true;
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount - soaked));
        if (health <= 0) die(source);
        return true;
    }
    /**
     * A cancelled death sets health to 1 here, whereas Minecraft just returns; no drops or other
     * death handling happen either way.
     */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) setHealth(1.0F);
    }
    public boolean isBaby() { return false; }
    public void swing(InteractionHand hand) {}

    // effects
    public boolean addEffect(MobEffectInstance effect) { effects.put(effect.getEffect().value(), effect); return true; }
    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect.value()); }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect.value()); }
    public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect.value()) != null; }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    // equipment
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public ItemStack m_21120_(InteractionHand hand) { return getItemInHand(hand); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    // sleeping
    public boolean isSleeping() { return sleepingPos != null; }
    public void startSleeping(BlockPos pos) { sleepingPos = pos; setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5); }
    public void stopSleeping() { sleepingPos = null; }

    /** Same level, within 128 blocks, and no full opaque block on the eye-to-eye line. */
    public boolean hasLineOfSight(Entity other) {
        // Minecraft casts a ray against block collision shapes; here points are sampled every 0.25
        // blocks, only full opaque blocks count, and the eyes' own blocks are skipped, so glass
        // never blocks sight.
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        double dist = from.distanceTo(to);
        if (dist > 128.0) return false;
        BlockPos start = BlockPos.containing(from.x, from.y, from.z), end = BlockPos.containing(to.x, to.y, to.z);
        for (double d = 0; d < dist; d += 0.25) {
            Vec3 p = from.add(to.subtract(from).scale(d / dist));
            BlockPos pos = BlockPos.containing(p.x, p.y, p.z);
            if (!pos.equals(start) && !pos.equals(end) && level().getBlockState(pos).isSolidRender(level(), pos)) return false;
        }
        return true;
    }
    public boolean m_142582_(Entity other) { return hasLineOfSight(other); }
}
