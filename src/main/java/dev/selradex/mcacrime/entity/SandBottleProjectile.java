/*
 * A thrown bottle of sand. It breaks on whatever it hits; a living entity it hits is sand-blinded
 * for a while (see SandBlindness).
 */
package dev.selradex.mcacrime.entity;

import dev.selradex.mcacrime.effect.CrimeEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** A thrown sand bottle, the source of sand blindness. */
public class SandBottleProjectile extends ThrowableItemProjectile {
    /** How long a hit blinds, in ticks. */
    private static final int BLIND_TICKS = 200;

    public SandBottleProjectile(EntityType<? extends SandBottleProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.GLASS_BOTTLE;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        if (hit.getEntity() instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(CrimeEffects.SAND_BLINDED, BLIND_TICKS));
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (!level().isClientSide()) discard();
    }
}
