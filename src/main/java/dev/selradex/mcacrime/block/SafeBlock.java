/*
 * Defines a directional, waterloggable container block whose right-click goes first through the
 * lock system and only then to the block entity. On the server, the held item is offered to
 * LockInteractions. If that passes, the safe's LockRecord is looked up in the world's crime data,
 * and the safe is either refused or handed to the player. Each position gets its own
 * SafeBlockEntity. Removal spills its contents and detaches its lock id from the same world data,
 * and a server-level callback asks the entity to recheck its open state.
 */
package dev.selradex.mcacrime.block;

import dev.selradex.mcacrime.block.entity.SafeBlockEntity;
import dev.selradex.mcacrime.locks.LockInteractions;
import dev.selradex.mcacrime.locks.LockRecord;
import dev.selradex.mcacrime.locks.LockService;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SafeBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
    /**
     * These three properties are declared in m_7926_ and defaulted in the constructor; FACING and
     * WATERLOGGED are also read by the shape, placement and fluid methods below.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final BooleanProperty OPEN = BlockStateProperties.f_61446_;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

    /**
     * The outline is a 14x12 pixel footprint, full height. SHAPE_EW spans x 1..15 and z 2..14, and
     * SHAPE_NS is the same box turned 90 degrees. The shape method uses SHAPE_EW when FACING lies
     * on the X axis.
     */
    private static final VoxelShape SHAPE_EW = Block.m_49796_(1, 0, 2, 15, 16, 14);
    private static final VoxelShape SHAPE_NS = Block.m_49796_(2, 0, 1, 14, 16, 15);

    public SafeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is NORTH, false, false. m_5573_ replaces FACING and WATERLOGGED at
        // placement, so a newly placed safe always starts with OPEN false.
        m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(OPEN, false)
                .m_61124_(WATERLOGGED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // A state only carries properties passed to this builder, so any property set on this
        // block's states must appear in this array.
        builder.m_61104_(new Property[]{FACING, OPEN, WATERLOGGED});
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // For example, FACING EAST lies on axis X and yields SHAPE_EW, while NORTH or SOUTH yield
        // SHAPE_NS.
        return state.m_61143_(FACING).m_122434_() == Direction.Axis.X ? SHAPE_EW : SHAPE_NS;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                InteractionHand hand, BlockHitResult hit) {
        // When level.m_5776_() is true this returns SUCCESS at once, so no lock or menu work
        // happens on that side.
        if (level.m_5776_()) {
            return InteractionResult.SUCCESS;
        }
        BlockEntity be = level.m_7702_(pos);
        // Both casts are needed below: LockInteractions takes a ServerPlayer, and the lock and
        // menu come from the SafeBlockEntity.
        if (!(be instanceof SafeBlockEntity safe) || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.m_21120_(hand);
        // The held item gets first claim on the click. Any non-PASS result ends handling here, so
        // a lock action never also opens the safe in the same click.
        InteractionResult lockResult = LockInteractions.interact(sp, level, held, safe, pos);
        if (lockResult != InteractionResult.PASS) {
            return lockResult;
        }
        // Check inventory lock before opening container.
        CrimeWorldData worldData = LockService.data(level);
        // A safe with no lock record is treated the same as one whose record is unlocked.
        LockRecord lock = safe.lock(worldData).orElse(null);
        if (lock != null && lock.locked()) {
            player.m_5661_(Component.m_237115_("mcacrime.lock.locked"), true);
            return InteractionResult.CONSUME;
        }
        // Reached only when there is no lock record or the record is not locked.
        player.m_5893_(safe);
        return InteractionResult.CONSUME;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placement creates a fresh SafeBlockEntity bound to this position and state.
        return new SafeBlockEntity(pos, state);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Everything is skipped when state.m_60713_ accepts newState's block, so switching between
        // states of this same block keeps both the contents and the lock attachment.
        if (!state.m_60713_(newState.m_60734_())) {
            if (level.m_7702_(pos) instanceof Container container) {
                // Contents are spilled before super runs, while the block entity at pos can still
                // be looked up.
                Containers.m_19002_(level, pos, container);
                level.m_46717_(pos, this);
            }
            if (level.m_7702_(pos) instanceof SafeBlockEntity safe) {
                // The lock id, or null when the safe has none, is detached from the world's crime
                // data along with the block's removal.
                LockService.detach(LockService.data(level), safe.lockId().orElse(null));
            }
            // The super call comes last because both lookups above need the block entity still
            // present at pos.
            super.m_6810_(state, level, pos, newState, moved);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (level.m_7702_(pos) instanceof SafeBlockEntity safe) {
            // Does nothing if the position no longer holds a SafeBlockEntity.
            safe.recheckOpen();
        }
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                     @Nullable LivingEntity placer,
                     ItemStack stack) {
        // The block entity receives stack.m_41786_() only when stack.m_41788_() is true; otherwise
        // it keeps its own default.
        if (stack.m_41788_()) {
            if (level.m_7702_(pos) instanceof SafeBlockEntity safe) {
                safe.m_58638_(stack.m_41786_());
            }
        }
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // This pairs with m_7278_ returning true; the value is computed from whatever block entity
        // is at pos, including the safe's inventory.
        return AbstractContainerMenu.m_38918_(level.m_7702_(pos));
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Returns false for every PathComputationType.
        return false;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        FluidState fluidState = context.m_43725_().m_6425_(context.m_8083_());
        // WATERLOGGED is true only when the fluid at the clicked position has type
        // Fluids.f_76193_. FACING is context.m_8125_() passed through m_122424_.
        return m_49966_()
                .m_61124_(FACING, context.m_8125_().m_122424_())
                .m_61124_(WATERLOGGED, fluidState.m_76152_() == Fluids.f_76193_);
    }

    @Override
    @SuppressWarnings("deprecation")
    public FluidState m_5888_(BlockState state) {
        // A waterlogged safe reports Fluids.f_76193_.m_76068_(false) as its fluid; any other state
        // defers to super.
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    @SuppressWarnings("deprecation")
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour,
                           LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        if (state.m_61143_(WATERLOGGED)) {
            // While waterlogged, every neighbour update calls level.m_186469_ with the fluid and
            // its m_6718_(level) delay before super computes the returned state.
            level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        }
        return super.m_7417_(state, direction, neighbour, level, pos, neighbourPos);
    }
}
