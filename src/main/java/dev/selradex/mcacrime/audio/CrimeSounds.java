/*
 * The sound cues of the detention devices and of guard notices, played from vanilla sounds: the
 * gallows trapdoor, its lever, a device broken open, and the cord snare's tripwire.
 */
package dev.selradex.mcacrime.audio;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

/**
 * Plays the mod's sound cues.
 */
public final class CrimeSounds {

    private CrimeSounds() {
    }

    /** The gallows takes ({@code secured}) or lets go of an occupant. */
    public static void gallowsUsed(Level level, BlockPos pos, boolean secured) {
        block(level, pos, secured ? SoundEvents.WOODEN_TRAPDOOR_CLOSE : SoundEvents.WOODEN_TRAPDOOR_OPEN, 1.0f);
    }

    public static void gallowsArmed(Level level, BlockPos pos) {
        block(level, pos, SoundEvents.LEVER_CLICK, 0.8f);
    }

    public static void gallowsTrap(Level level, BlockPos pos) {
        block(level, pos, SoundEvents.WOODEN_TRAPDOOR_OPEN, 0.6f);
    }

    public static void detentionBroken(Level level, BlockPos pos) {
        block(level, pos, SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, 1.0f);
    }

    public static void snareSet(Level level, BlockPos pos) {
        block(level, pos, SoundEvents.TRIPWIRE_ATTACH, 1.0f);
    }

    public static void snareSprung(Level level, BlockPos pos) {
        block(level, pos, SoundEvents.TRIPWIRE_CLICK_ON, 1.2f);
    }

    /** A sound only this player hears. */
    public static void toPlayer(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        player.playNotifySound(sound, SoundSource.PLAYERS, volume, pitch);
    }

    private static void block(Level level, BlockPos pos, SoundEvent sound, float pitch) {
        level.playSound(null, pos, sound, SoundSource.BLOCKS, 1.0f, pitch);
    }
}
