package dev.selradex.mcacrime.guard;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Checks whether an officer's current task authorises lock access or detention,
 * kept separate from {@link GuardService} so nothing here touches lifecycle state.
 */
public final class GuardAuthority {
    /**
     * Static helpers only; never instantiated.
     */
    private GuardAuthority() {}

    /**
     * Whether {@code officer} may bypass locks at this point.
     *
     * <p>Missing context never authorises anything.
     */
    public static boolean mayAccessLock(@Nullable ServerPlayer officer, @Nullable ResourceLocation dimension,
                                        @Nullable BlockPos pos) {
        if (officer == null || dimension == null || pos == null) {
            return false;
        }
        // The null checks run first, so GuardService never sees missing context.
        return GuardService.taskAuthorisesAccess(officer, dimension, pos);
    }

    /**
     * Whether {@code officer} may herd {@code subject} into detention.
     *
     * <p>Missing context never authorises anything, and an officer cannot detain themselves.
     */
    public static boolean mayDetain(@Nullable ServerPlayer officer, @Nullable LivingEntity subject) {
        // This is a reference comparison, so the same player object as both officer and subject is
        // refused before the task is consulted.
        if (officer == null || subject == null || officer == subject) {
            return false;
        }
        return GuardService.taskAuthorisesDetention(officer, subject);
    }
}
