/*
 * Registers the mod's mob effects: restrained (hands bound) and sand-blinded. McaCrime hands the
 * register to the mod bus through register.
 */
package dev.selradex.mcacrime.effect;

import dev.selradex.mcacrime.McaCrime;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's mob-effect registrations. */
public final class CrimeEffects {
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, McaCrime.MOD_ID);

    public static final DeferredHolder<MobEffect, RestrainedEffect> RESTRAINED = EFFECTS.register("restrained", RestrainedEffect::new);
    public static final DeferredHolder<MobEffect, SandBlindedEffect> SAND_BLINDED = EFFECTS.register("sand_blinded", SandBlindedEffect::new);

    private CrimeEffects() {
    }

    public static void register(IEventBus modBus) {
        EFFECTS.register(modBus);
    }
}
