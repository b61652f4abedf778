/*
 * What an NPC can currently do on its own, as the crime director needs to know it.
 */
package dev.selradex.mcacrime.ai;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Capability checks on NPCs. */
public final class NpcAwareness {

    private NpcAwareness() {
    }

    /** A living mob that walks by itself: not riding anything. */
    public static boolean canNavigate(LivingEntity entity) {
        return entity instanceof Mob mob && mob.isAlive() && mob.getRootVehicle() == mob;
    }
}
