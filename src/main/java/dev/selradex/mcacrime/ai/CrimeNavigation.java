/*
 * Crime-driven path following for an NPC: walking to a victim, a hideout or a flight spot. An MCA
 * villager's own navigation is stopped first, so its daily routine does not pull it off the path.
 */
package dev.selradex.mcacrime.ai;

import dev.selradex.mcacrime.compat.McaCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Path;

/** Starts crime paths on mobs. */
public final class CrimeNavigation {

    private CrimeNavigation() {
    }

    /** Sets {@code mob} walking along {@code path}, which leads to {@code target}; false when it cannot be followed. */
    public static boolean start(Mob mob, Path path, BlockPos target, double speed, boolean mcaVillager) {
        if (mcaVillager) {
            McaCompat.stopModNavigation(mob);
        }
        return mob.getNavigation().moveTo(path, speed);
    }
}
