package dev.selradex.mcacrime.detect;

import dev.selradex.mcacrime.compat.McaCompat;
import dev.selradex.mcacrime.crime.type.CrimeIds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Maps a victim's type to the right crime: a player, an MCA guard
 * ({@link McaCompat#isGuard}), or any other victim.
 */
public final class CrimeClassifier {

    private CrimeClassifier() {}

    /** Classify a non-lethal harm (hit/throw). */
    public static ResourceLocation classifyHarm(LivingEntity victim) {
        // This is checked first, so a player victim is never classified as a guard.
        if (victim instanceof ServerPlayer) return CrimeIds.ASSAULT_PLAYER;
        // Any victim that is neither a player nor a guard gets the villager crime, whatever its
        // entity type.
        return McaCompat.isGuard(victim) ? CrimeIds.ASSAULT_GUARD : CrimeIds.HARM_VILLAGER;
    }

    /** Classify a lethal act (kill / finish). */
    public static ResourceLocation classifyKill(LivingEntity victim) {
        if (victim instanceof ServerPlayer) return CrimeIds.MURDER_PLAYER;
        return McaCompat.isGuard(victim) ? CrimeIds.KILL_GUARD : CrimeIds.KILL_VILLAGER;
    }
}
