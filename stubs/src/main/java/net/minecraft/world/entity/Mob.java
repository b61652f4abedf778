/* Plain stand-in for the host (Minecraft), written from the mod's callers: a living entity that walks by its navigation. */
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected final PathNavigation navigation = new PathNavigation(this);

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public PathNavigation getNavigation() { return navigation; }

    @Override public void tick() { super.tick(); if (isAlive()) navigation.tick(); }
}
