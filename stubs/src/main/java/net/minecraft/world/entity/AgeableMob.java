/* Plain stand-in for the host (Minecraft), written from the mod's callers: a mob with an age (negative while a baby). */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public void setBaby(boolean baby) { setAge(baby ? -24000 : 0); }
    @Override public boolean isBaby() { return age < 0; }
    @Override public void tick() { super.tick(); if (age < 0) age++; }
}
