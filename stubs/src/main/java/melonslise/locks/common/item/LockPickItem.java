/* Plain stand-in for the Locks mod, written from the mod's callers (the lock-picking menu that
 * locks/LocksPickInstrumentation instruments): a lockpick that, used on a locked block, opens the lock-picking menu. */
package melonslise.locks.common.item;

import melonslise.locks.common.container.LockPickingContainer;
import melonslise.locks.common.util.Lockable;
import melonslise.locks.common.util.LocksUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;

public class LockPickItem extends Item {
    public LockPickItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Lockable lockable = LocksUtil.lockableAt(context.getLevel(), context.getClickedPos());
        Player player = context.getPlayer();
        if (lockable == null || !lockable.lock.isLocked() || player == null) return InteractionResult.PASS;
        Vec3 pos = Vec3.atCenterOf(context.getClickedPos());
        player.openMenu(new MenuProvider() {
            @Override public Component getDisplayName() { return Component.literal("Lock picking"); }
            @Override public LockPickingContainer createMenu(int id, net.minecraft.world.entity.player.Inventory inventory, Player p) {
                return new LockPickingContainer(id, p, lockable, pos);
            }
        }, data -> data.writeVarInt(lockable.lock.combination.length));
        return InteractionResult.SUCCESS;
    }
}
