/*
 * Defines the restrained, hands-bound state as a harmful mob effect with a fixed display color.
 */
package dev.selradex.mcacrime.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** Hands-bound state. */
public final class RestrainedEffect extends MobEffect {
    private static final int COLOR = 0x8A8A8F;

    public RestrainedEffect() {
        super(MobEffectCategory.HARMFUL, COLOR);
    }
}
