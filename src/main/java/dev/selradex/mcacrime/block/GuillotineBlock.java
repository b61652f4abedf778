/*
 * Defines a guillotine block that can only stand on the upper half of a pillory, takes its facing
 * from that pillory, and turns to air when the block below stops supporting it. Its state holds
 * the facing plus blade-down and bloody flags, and its outline follows the facing axis. On the
 * server, using it hands the click to the guillotine block entity. Placing it records the
 * pillory's lower half as an execution site, and removing it forgets that site and clears any
 * pending authorization there. A ticker that runs only on the server drives the block entity.
 */
package dev.selradex.mcacrime.block;

import dev.selradex.mcacrime.block.entity.CrimeBlockEntities;
import dev.selradex.mcacrime.block.entity.GuillotineBlockEntity;
import dev.selradex.mcacrime.detention.ExecutionAuthorization;
import dev.selradex.mcacrime.enforcement.ExecutionSiteRegistry;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The guillotine device: placed above a pillory's upper half. Using it pulls the
 * lever of its block entity; placing and removing it updates
 * {@link ExecutionSiteRegistry}, and breaking it clears any pending
 * {@link ExecutionAuthorization} at the device position.
 */
public class GuillotineBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * Toggling either flag changes only the state, not the block, so the cleanup in onRemove below
     * does not run for it; the constructor starts both false.
     */
    public static final BooleanProperty BLADE_DOWN = BooleanProperty.m_61465_("blade_down");
    public static final BooleanProperty BLOODY = BooleanProperty.m_61465_("bloody");

    // Two side posts and a top rail, across the facing axis.
    private static final VoxelShape FRAME_NS = Shapes.m_83124_(
            Block.m_49796_(-1, 0, 6, 2, 16, 10),
            Block.m_49796_(14, 0, 6, 17, 16, 10),
            Block.m_49796_(-1, 13, 6, 17, 16, 10));
    /**
     * The same frame turned a quarter turn, used when the facing points east or west.
     */
    private static final VoxelShape FRAME_EW = Shapes.m_83124_(
            Block.m_49796_(6, 0, -1, 10, 16, 2),
            Block.m_49796_(6, 0, 14, 10, 16, 17),
            Block.m_49796_(6, 13, -1, 10, 16, 17));

    public GuillotineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(BLADE_DOWN, false)
                .m_61124_(BLOODY, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, BLADE_DOWN, BLOODY);
    }

    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Facing north or south (Z axis) picks the frame whose posts sit at either end of X; east
        // or west picks the one spanning Z. Both reach one pixel past the block on each side, from
        // -1 to 17.
        return state.m_61143_(FACING).m_122434_() == Direction.Axis.Z ? FRAME_NS : FRAME_EW;
    }

    /** The pillory's lower half, two blocks below the guillotine. */
    public static BlockPos devicePos(BlockPos guillotine) {
        // Example: a guillotine at y 66 sits on the pillory's upper half at y 65, so this returns
        // y 64. The registry and authorization calls key on this position, not on the guillotine's
        // own.
        return guillotine.m_6625_(2);
    }

    /** A guillotine rests on a pillory's upper half. */
    public static boolean supported(LevelReader level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        // Both conditions must hold: a pillory's lower half, or any other block, gives no support.
        return below.m_60734_() instanceof PilloryBlock
                && below.m_61143_(PilloryBlock.HALF) == DoubleBlockHalf.UPPER;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Returning null cancels the placement when no pillory upper half is below.
        if (!supported(ctx.m_43725_(), ctx.m_8083_())) return null;
        BlockState pillory = ctx.m_43725_().m_8055_(ctx.m_8083_().m_7495_());
        // The guillotine copies the pillory's facing so their axes line up; the blade and blood
        // flags keep their false defaults.
        return m_49966_().m_61124_(FACING, pillory.m_61143_(PilloryBlock.FACING));
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return supported(level, pos);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState other,
                                  LevelAccessor level, BlockPos pos, BlockPos otherPos) {
        // Only a change from the block below is checked; once that support is gone the guillotine
        // is replaced by air.
        return direction == Direction.DOWN && !m_7898_(state, level, pos)
                ? Blocks.f_50016_.m_49966_()
                : state;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is applied as the rotation that the mirror implies for the current facing.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // The client reports success without acting; every effect happens on the server.
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        // A sneaking player is passed over, so the click falls through to other handling.
        if (player.m_6047_()) return InteractionResult.PASS;
        // If the block entity is missing or of another type, the click passes instead of being
        // consumed.
        if (level.m_7702_(pos) instanceof GuillotineBlockEntity device) {
            device.pullLever(level, pos, state, player);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Runs only when the block itself is replaced, not for state changes such as the blade or
        // blood flags, and only on the server. The authorization is cleared by dimension id and
        // pillory position before the site is forgotten.
        if (!state.m_60713_(newState.m_60734_()) && !level.m_5776_()) {
            ExecutionAuthorization.clearAt(level.m_46472_().m_135782_(), devicePos(pos),
                    ExecutionAuthorization.ClearReason.DEVICE_DESTROYED);
            if (level instanceof ServerLevel serverLevel) {
                ExecutionSiteRegistry.forget(serverLevel, devicePos(pos));
            }
        }
        // The parent call runs after the cleanup, on every removal, including state-only changes.
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState replaced, boolean moved) {
        super.m_6807_(state, level, pos, replaced, moved);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            // The registry keys on the pillory position, the same one that onRemove forgets.
            ExecutionSiteRegistry.remember(serverLevel, devicePos(pos));
        }
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new GuillotineBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Clients get no ticker; on the server the helper returns the tick only when the requested
        // type is the guillotine's registered type.
        return level.m_5776_() ? null : m_152132_(type, CrimeBlockEntities.GUILLOTINE.get(),
                (lvl, pos, st, be) -> GuillotineBlockEntity.serverTick(lvl, pos, st, be));
    }
}
