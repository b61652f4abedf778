/* Plain stand-in for the host (Minecraft), written from the mod's callers: who used which held item on which block face. */
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class UseOnContext {
    private static final Direction[] BY_QUARTER = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack itemStack;
    private final BlockHitResult hitResult;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) { this(player.level(), player, hand, player.getItemInHand(hand), hit); }
    public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.level = level; this.player = player; this.hand = hand; this.itemStack = stack; this.hitResult = hit;
    }

    protected final BlockHitResult getHitResult() { return hitResult; }
    public BlockPos getClickedPos() { return hitResult.getBlockPos(); }
    public BlockPos m_8083_() { return getClickedPos(); }
    public Direction getClickedFace() { return hitResult.getDirection(); }
    public Vec3 getClickLocation() { return hitResult.getLocation(); }
    public Level getLevel() { return level; }
    public Level m_43725_() { return getLevel(); }
    public Player getPlayer() { return player; }
    public InteractionHand getHand() { return hand; }
    public ItemStack getItemInHand() { return itemStack; }
    /** The player's facing rounded to a horizontal direction (north without a player). */
    public Direction getHorizontalDirection() {
        return player == null ? Direction.NORTH : BY_QUARTER[(int) Math.floor(player.getYRot() / 90.0 + 0.5) & 3];
    }
    public Direction m_8125_() { return getHorizontalDirection(); }
}
