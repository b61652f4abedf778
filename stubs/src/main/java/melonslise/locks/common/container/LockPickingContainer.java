/* Plain stand-in for the Locks mod, written from the mod's callers (locks/LocksPickInstrumentation recognises this
 * shape, "commit-method"): the lock-picking menu. The player tries a pin at the current place with tryPin; the right
 * one sets and moves on, a wrong one breaks a pick; with every pin set, tryPin commits the unlock in commitUnlock. */
package melonslise.locks.common.container;

import melonslise.locks.Locks;
import melonslise.locks.common.item.LockPickItem;
import melonslise.locks.common.util.Lockable;
import melonslise.locks.common.util.LocksUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class LockPickingContainer extends AbstractContainerMenu {
    public final Player player;
    public final Lockable lockable;
    public final Vec3 pos;
    public int currIndex;
    /** How many pins the lock has (all the client's copy knows of it). */
    public final int pins;

    public LockPickingContainer(int id, Player player, Lockable lockable, Vec3 pos) {
        super(Locks.LOCK_PICKING, id);
        this.player = player;
        this.lockable = lockable;
        this.pos = pos;
        this.pins = lockable.lock.combination.length;
    }

    /** The client's copy, from what the server sent. */
    public LockPickingContainer(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        super(Locks.LOCK_PICKING, id);
        this.player = inventory.player;
        this.lockable = null;
        this.pos = null;
        this.pins = data.readVarInt();
    }

    public boolean isOpen() {
        return currIndex >= pins;
    }

    /** Tries pin {@code pin} (0 to pins - 1) at the current place, with the pick in the main hand. */
    public void tryPin(int pin) {
        ItemStack pick = player.getMainHandItem();
        if (isOpen() || !(pick.getItem() instanceof LockPickItem)) return;
        if (lockable.lock.combination[currIndex] == pin) {
            currIndex++;
            player.displayClientMessage(Component.literal(currIndex + " of " + pins + " pins set."), true);
        } else {
            pick.shrink(1);
            player.displayClientMessage(Component.literal("The pick slips and breaks."), true);
        }
        if (isOpen()) commitUnlock(lockable);
    }

    public void commitUnlock(Lockable lockable) {
        LocksUtil.setLocked(player.level(), lockable, false, player);
    }

    /** A pin button of the screen. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        tryPin(id);
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
    }
}
