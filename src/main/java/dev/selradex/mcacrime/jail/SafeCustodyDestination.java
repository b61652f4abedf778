/*
 * Finds a safe block to stand a prisoner or an NPC on: sturdy ground below, feet and head free of
 * collision and fluid. validate searches outward from a probe, nearest first.
 */
package dev.selradex.mcacrime.jail;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Safe standing places for custody. */
public final class SafeCustodyDestination {

    private SafeCustodyDestination() {}

    /**
     * The safe stand nearest the probe within {@code searchRadius} blocks on every axis (0 = the
     * probe only); empty when there is none or the probe is not loaded.
     */
    public static Optional<BlockPos> validate(ServerLevel level, BlockPos probe, int searchRadius) {
        if (!level.isLoaded(probe)) {
            return Optional.empty();
        }
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(probe.offset(-searchRadius, -searchRadius, -searchRadius),
                probe.offset(searchRadius, searchRadius, searchRadius))) {
            double distance = pos.distSqr(probe);
            if (distance < bestDistance && isSafeStand(level, pos)) {
                bestDistance = distance;
                best = pos.immutable();
            }
        }
        return Optional.ofNullable(best);
    }

    /** Sturdy ground below and two free, dry blocks for the body. */
    public static boolean isSafeStand(ServerLevel level, BlockPos pos) {
        BlockPos below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                && free(level, pos) && free(level, pos.above());
    }

    private static boolean free(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getCollisionShape(level, pos).isEmpty() && state.getFluidState().isEmpty();
    }

    /** A player-sized box standing on the block. */
    public static AABB standingBox(BlockPos pos) {
        return new AABB(pos.getX() + 0.2, pos.getY(), pos.getZ() + 0.2,
                pos.getX() + 0.8, pos.getY() + 1.8, pos.getZ() + 0.8);
    }
}
