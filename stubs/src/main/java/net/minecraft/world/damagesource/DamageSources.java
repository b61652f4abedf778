/* Plain stand-in for the host (Minecraft), written from the mod's callers: the level's factory of damage sources. */
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource generic() { return new DamageSource("generic", null, null); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob, mob); }
    public DamageSource source(ResourceKey<DamageType> type, @Nullable Entity entity) { return new DamageSource(type.location().getPath(), entity, entity); }
    public DamageSource playerAttack(Player player) { return new DamageSource("player", player, player); }
}
