package dev.selradex.mcacrime.help;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Which guide hints a player has already seen, so each is sent only once.
 *
 * <p>The seen-set lives under the player's persisted data so it survives death.
 */
public final class GuideHints {
    public static final String CHAIN = "chain";
    public static final String GUIDE = "guide";
    public static final String DEVICE = "device";

    private static final String ROOT = "mcacrime";
    private static final String KEY = "hintsShown";

    private GuideHints() {
    }

    /** Has this hint been shown? A null player counts as shown. */
    public static boolean shown(@Nullable Player player, String hint) {
        // A null player counts as shown, so once() and other callers send nothing when there is no
        // player.
        return player == null || hints(player).m_128471_(hint);
    }

    /** Send {@code message} once. Returns whether it was sent. */
    public static boolean once(@Nullable ServerPlayer player, String hint, Component message) {
        if (player == null || shown(player, hint)) {
            return false;
        }
        // The hint is marked before sending, so even a repeated call for the same hint sends it
        // only once.
        hints(player).m_128379_(hint, true);
        player.m_213846_(message);
        return true;
    }

    /**
     * Each level is written back to its parent, so a compound created here because none existed
     * yet stays attached to the player's data and the marks persist.
     */
    private static CompoundTag hints(Player player) {
        CompoundTag persisted = player.getPersistentData()
                .m_128469_("PlayerPersisted");
        CompoundTag mod = persisted.m_128469_(ROOT);
        CompoundTag hints = mod.m_128469_(KEY);
        mod.m_128365_(KEY, hints);
        persisted.m_128365_(ROOT, mod);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        return hints;
    }
}
