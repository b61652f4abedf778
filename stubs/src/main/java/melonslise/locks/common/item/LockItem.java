/* Plain stand-in for the Locks mod, written from the mod's callers (a lock for locks/ForeignPickHook to judge): a lock
 * that, used on a block that has none, is fitted to it, locked, with pins set at random. */
package melonslise.locks.common.item;

import melonslise.locks.common.util.Lockable;
import melonslise.locks.common.util.LocksUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class LockItem extends Item {
    /** Pins of a lock, and the places each one can sit in. */
    public static final int PINS = 4;

    public LockItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos().immutable();
        if (LocksUtil.lockableAt(level, pos) != null) return InteractionResult.PASS;
        int[] combination = new int[PINS];
        for (int i = 0; i < PINS; i++) combination[i] = level.getRandom().nextInt(PINS);
        LocksUtil.lockables(level).add(new Lockable(LocksUtil.lockables(level).size(), new Lockable.Lock(combination), new Lockable.Box(pos, pos)));
        context.getItemInHand().shrink(1);
        if (context.getPlayer() != null) context.getPlayer().displayClientMessage(Component.literal("The lock is fitted and locked."), true);
        return InteractionResult.SUCCESS;
    }
}
