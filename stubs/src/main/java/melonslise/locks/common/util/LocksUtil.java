/* Plain stand-in for the Locks mod, written from the mod's callers (locks/LocksPickInstrumentation looks for the
 * setLocked call): the locks fitted in each level, found by block, and locking or unlocking one. */
package melonslise.locks.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class LocksUtil {
    private static final Map<Level, List<Lockable>> LOCKABLES = new WeakHashMap<>();

    private LocksUtil() {}

    public static List<Lockable> lockables(Level level) { return LOCKABLES.computeIfAbsent(level, l -> new ArrayList<>()); }

    @Nullable
    public static Lockable lockableAt(Level level, BlockPos pos) {
        return lockables(level).stream().filter(l -> l.bb.contains(pos)).findFirst().orElse(null);
    }

    public static void setLocked(Level level, Lockable lockable, boolean locked, @Nullable Entity entity) {
        lockable.lock.setLocked(locked);
        if (entity instanceof Player player) player.displayClientMessage(Component.literal(locked ? "Locked." : "The lock opens."), true);
    }
}
