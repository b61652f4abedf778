/* Plain stand-in for the Locks mod, written from the mod's callers (locks/ForeignPickHook reads id, lock, bb): a lock
 * fitted to a box of blocks, with its pins. */
package melonslise.locks.common.util;

import net.minecraft.core.BlockPos;

public final class Lockable {
    public final int id;
    public final Lock lock;
    public final Box bb;

    public Lockable(int id, Lock lock, Box bb) {
        this.id = id;
        this.lock = lock;
        this.bb = bb;
    }

    /** The mechanism: which pin sets at each place, in order, and whether it is locked. */
    public static final class Lock {
        public final int[] combination;
        private boolean locked = true;

        public Lock(int[] combination) { this.combination = combination; }

        public boolean isLocked() { return locked; }
        public void setLocked(boolean locked) { this.locked = locked; }
    }

    /** The blocks the lock covers, corners included. */
    public record Box(BlockPos from, BlockPos to) {
        public boolean contains(BlockPos pos) {
            return pos.getX() >= from.getX() && pos.getX() <= to.getX() && pos.getY() >= from.getY() && pos.getY() <= to.getY()
                    && pos.getZ() >= from.getZ() && pos.getZ() <= to.getZ();
        }

        public Iterable<BlockPos> getContainedPos() { return BlockPos.betweenClosed(from, to); }
    }
}
