/*
 * What happens to the sleeper of a jail bunk when the bunk goes: an online sleeper is told the
 * bunk no longer holds their place; an offline one has nothing to be told.
 */
package dev.selradex.mcacrime.detention;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** Releases a bunk's sleeper. */
public final class BunkRespawnPolicy {

    private BunkRespawnPolicy() {}

    /** False when the sleeper is not online. */
    public static boolean release(@Nullable ServerPlayer player) {
        if (player == null) {
            return false;
        }
        player.sendSystemMessage(Component.translatable("mcacrime.bunk.released"));
        return true;
    }
}
