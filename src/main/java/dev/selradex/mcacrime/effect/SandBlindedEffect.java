/*
 * Harmful mob effect whose presence SandBlindness checks to limit what an entity can see.
 */
package dev.selradex.mcacrime.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class SandBlindedEffect extends MobEffect {
    private static final int COLOR = 0xC2B280;

    public SandBlindedEffect() {
        super(MobEffectCategory.HARMFUL, COLOR);
    }
}
