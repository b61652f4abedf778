/*
 * The damage a gallows drop deals: the mod's data-driven "hang" damage type, credited to whoever
 * worked the device. Without the damage type (a data pack removed it) there is no such damage.
 */
package dev.selradex.mcacrime.tether;

import dev.selradex.mcacrime.McaCrime;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

/** Damage sources of tethers and the gallows. */
public final class TetherDamage {

    public static final ResourceKey<DamageType> HANG = ResourceKey.create(Registries.DAMAGE_TYPE, McaCrime.id("hang"));

    private TetherDamage() {
    }

    @Nullable
    public static DamageSource hang(ServerLevel level, @Nullable Entity actor) {
        try {
            return level.damageSources().source(HANG, actor);
        } catch (IllegalStateException missingType) {
            return null;
        }
    }
}
