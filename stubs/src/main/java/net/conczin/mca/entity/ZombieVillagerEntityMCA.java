/* Plain stand-in for the villager mod (MCA), written from the names McaCompat looks up: a zombified MCA villager. */
package net.conczin.mca.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.level.Level;

public class ZombieVillagerEntityMCA extends ZombieVillager {
    public static final EntityType<ZombieVillagerEntityMCA> TYPE =
            EntityType.Builder.<ZombieVillagerEntityMCA>of(ZombieVillagerEntityMCA::new, MobCategory.MISC).sized(0.6F, 1.95F).build("zombie_villager");

    public ZombieVillagerEntityMCA(EntityType<? extends ZombieVillagerEntityMCA> type, Level level) { super(type, level); }
}
