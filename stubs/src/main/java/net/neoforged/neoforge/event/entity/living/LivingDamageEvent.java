/* Plain stand-in for the host (NeoForge), written from the mod's callers: damage dealt to a living entity, posted after its health was lowered. */
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingDamageEvent extends LivingEvent {
    private final DamageSource source;
    private final float damage;

    protected LivingDamageEvent(LivingEntity entity, DamageSource source, float damage) { super(entity); this.source = source; this.damage = damage; }

    public DamageSource getSource() { return source; }
    public float getNewDamage() { return damage; }

    public static class Post extends LivingDamageEvent {
        public Post(LivingEntity entity, DamageSource source, float damage) { super(entity, source, damage); }
    }
}
