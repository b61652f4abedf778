/*
 * The cord snare: a flat trap block on sturdy ground whose block entity holds the restraint payload.
 * Right-clicks (with an item or empty-handed) go to CordSnareBlockEntity.use, an entity inside the
 * snare's cell goes to CordSnareBlockEntity.stepped, and removing the block drops the payload.
 */
package dev.selradex.mcacrime.block;

import com.mojang.serialization.MapCodec;

import dev.selradex.mcacrime.block.entity.CordSnareBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The cord snare trap block; its behaviour lives in {@link CordSnareBlockEntity}. */
public class CordSnareBlock extends BaseEntityBlock {
    /** True while a payload is loaded and waiting for a subject. */
    public static final BooleanProperty ARMED = BooleanProperty.create("armed");
    /**
     * Outline box in sixteenths of a block: 1 to 15 on x and z and 0 to 2 high, a thin plate inset
     * one pixel from each side.
     */
    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 2, 15);
    /**
     * Built by simpleCodec from the properties-only constructor; codec() hands back this one
     * instance.
     */
    public static final MapCodec<CordSnareBlock> CODEC = simpleCodec(CordSnareBlock::new);

    public CordSnareBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A freshly placed snare starts with ARMED false, so it stays unarmed until its state is
        // changed.
        registerDefaultState(stateDefinition.any().setValue(ARMED, false));
    }

    @Override
    protected MapCodec<CordSnareBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Adding ARMED here is what lets the default state and setValue use it; a state without
        // the property would throw on setValue(ARMED, ...).
        builder.add(ARMED);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders as INVISIBLE by default, so MODEL is needed for the block model
        // to be drawn.
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The snare needs a sturdy top face directly below it; a block without one, such as a
        // fence post, cannot hold it.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
            LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Support is re-checked only when the change comes from below; if the ground no longer
        // holds it, the snare turns to air, and that replacement runs onRemove, which drops the
        // payload.
        return direction == Direction.DOWN && !canSurvive(state, level, pos) ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand passes on to the default interaction, which is useWithoutItem, so both
        // click paths end in use.
        if (stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client only reports success; all snare work happens on the server.
        if (level.isClientSide()) return ItemInteractionResult.SUCCESS;
        // Translates the block entity's InteractionResult: every success or consume kind becomes
        // CONSUME, FAIL stays FAIL, and PASS falls through to the empty-hand interaction.
        return switch (use(state, level, pos, player, hand)) {
            case CONSUME, CONSUME_PARTIAL, SUCCESS, SUCCESS_NO_ITEM_USED -> ItemInteractionResult.CONSUME;
            case FAIL -> ItemInteractionResult.FAIL;
            case PASS -> ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Empty-handed clicks are passed on as main-hand use.
        return level.isClientSide() ? InteractionResult.SUCCESS : use(state, level, pos, player, InteractionHand.MAIN_HAND);
    }

    private static InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand) {
        // Gives PASS when the player is not a ServerPlayer or the block entity at pos is missing
        // or of another type.
        return player instanceof ServerPlayer actor && level.getBlockEntity(pos) instanceof CordSnareBlockEntity snare
                ? snare.use(actor, hand, pos, state) : InteractionResult.PASS;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only on the server, only for living entities, and only while the snare's block entity is
        // present; dropped items and other non-living entities are ignored.
        if (level instanceof ServerLevel serverLevel && entity instanceof LivingEntity subject
                && level.getBlockEntity(pos) instanceof CordSnareBlockEntity snare) {
            snare.stepped(serverLevel, pos, state, subject);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // An ARMED toggle keeps the block; only a real removal drops what the snare holds.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CordSnareBlockEntity snare) {
            // The payload is dropped before super.onRemove, which removes the block entity; after
            // that getBlockEntity would no longer find it.
            snare.dropPayload(level, pos);
        }
        // Must run last, since it discards the block entity that dropPayload reads.
        super.onRemove(state, level, pos, newState, moved);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each snare gets its own block entity, which holds its payload.
        return new CordSnareBlockEntity(pos, state);
    }
}
