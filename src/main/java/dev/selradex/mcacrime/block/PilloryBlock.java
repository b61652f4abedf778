/*
 * The pillory: a two-high restraint device. The lower half is the device position; a right-click on
 * either half loads a subject through DeviceLoading when the pillory is open, or releases the
 * occupant when it is closed. Closing claims a DetentionService record and sets CLOSED on both
 * halves; while closed, a scheduled tick every game tick pins the occupant to the standing spot,
 * counts crouch changes as breakout work and ends the detention when the occupant breaks out or is
 * found dead. Removing the lower half releases the occupant (DEVICE_GONE). The upper half carries
 * the guillotine.
 */
package dev.selradex.mcacrime.block;

import dev.selradex.mcacrime.audio.CrimeSounds;
import dev.selradex.mcacrime.block.entity.GallowsBlockEntity;
import dev.selradex.mcacrime.detention.DetentionKind;
import dev.selradex.mcacrime.detention.DetentionRecord;
import dev.selradex.mcacrime.detention.DetentionService;
import dev.selradex.mcacrime.detention.DeviceFeedback;
import dev.selradex.mcacrime.detention.DeviceLoading;
import dev.selradex.mcacrime.restraint.CustodyTransitionService;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.tether.TetherService;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A two-high pillory; the lower half is the device, the upper half holds the boards. */
public class PilloryBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    /** True while the boards are closed on an occupant; kept on both halves. */
    public static final BooleanProperty CLOSED = BooleanProperty.create("closed");

    /** How far behind the block centre the occupant stands, away from the boards at the front. */
    private static final double STAND_BACK = 0.25;

    private static final Map<Direction, VoxelShape> LOWER = new EnumMap<>(Direction.class);
    private static final Map<Direction, VoxelShape> UPPER = new EnumMap<>(Direction.class);

    /** Whether each occupant (by detention record) crouched on the previous tick; only changes count. */
    private static final Map<UUID, Boolean> CROUCHING = new ConcurrentHashMap<>();

    static {
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            // Authored for a north-facing frame (front at z 0), turned by GallowsBlock.box: two posts
            // at the front corners, and in the upper half the boards between them.
            VoxelShape posts = Shapes.or(GallowsBlock.box(facing, 0, 0, 0, 2, 16, 3),
                    GallowsBlock.box(facing, 14, 0, 0, 16, 16, 3));
            LOWER.put(facing, posts);
            UPPER.put(facing, Shapes.or(posts, GallowsBlock.box(facing, 2, 4, 0, 14, 10, 3)));
        }
    }

    public PilloryBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(HALF, DoubleBlockHalf.LOWER).setValue(CLOSED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF, CLOSED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return (state.getValue(HALF) == DoubleBlockHalf.LOWER ? LOWER : UPPER).get(state.getValue(FACING));
    }

    /** The lower half (the device position) for either half. */
    public static BlockPos devicePos(BlockState state, BlockPos pos) {
        return state.hasProperty(HALF) && state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos.immutable();
    }

    /** Where an occupant stands: a quarter block behind the centre of the device, away from the boards. */
    public static Vec3 standingPosition(Direction facing, BlockPos devicePos) {
        // A north-facing pillory at (10, 64, -3) gives (10.5, 64.0, -2.25).
        return new Vec3(devicePos.getX() + 0.5 - facing.getStepX() * STAND_BACK, devicePos.getY(),
                devicePos.getZ() + 0.5 - facing.getStepZ() * STAND_BACK);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        // The upper half needs the block above, inside the level.
        if (pos.getY() >= level.getMaxBuildHeight() - 1 || !level.getBlockState(pos.above()).canBeReplaced(context)) {
            return null;
        }
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), 3);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        if (state.getValue(HALF) == DoubleBlockHalf.LOWER) {
            return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
        }
        BlockState below = level.getBlockState(pos.below());
        return below.is(this) && below.getValue(HALF) == DoubleBlockHalf.LOWER;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
            LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        boolean lower = state.getValue(HALF) == DoubleBlockHalf.LOWER;
        // Each half needs its partner; the lower half also needs its ground.
        if (direction == (lower ? Direction.UP : Direction.DOWN)
                && !(neighbour.is(this) && neighbour.getValue(HALF) != state.getValue(HALF))) {
            return Blocks.AIR.defaultBlockState();
        }
        if (lower && direction == Direction.DOWN && !canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // One pillory drops once, from its lower half.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? super.getDrops(state, params) : List.of();
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    /** Empty: start loading a subject. Occupied: release the occupant. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (player.isShiftKeyDown()) return InteractionResult.PASS;
        BlockPos devicePos = devicePos(state, pos);
        CrimeWorldData data = GallowsBlock.data(level);
        if (!level.getBlockState(devicePos).is(this) || data == null
                || !(player instanceof ServerPlayer actor) || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.PASS;
        }
        DetentionRecord held = DetentionService.at(data, level.dimension().location(), devicePos).orElse(null);
        if (held != null) {
            release(serverLevel, devicePos, held, actor);
        } else {
            DeviceLoading.request(serverLevel, loadTarget(level, devicePos), actor, null);
        }
        return InteractionResult.CONSUME;
    }

    /** Releases the occupant, clears the device's occupancy and opens the boards. */
    public void release(ServerLevel level, BlockPos devicePos, DetentionRecord held, @Nullable Player actor) {
        CrimeWorldData data = GallowsBlock.data(level);
        if (data == null) return;
        DetentionService.release(level.getServer(), data, held.id(), DetentionService.ReleaseReason.OPENED);
        CROUCHING.remove(held.id());
        CustodyTransitionService.onDetentionEnded(level.getServer(), held, DetentionService.ReleaseReason.OPENED, actor);
        setClosed(level, devicePos, false);
        if (actor != null) {
            Entity occupant = TetherService.find(level.getServer(), held.subject());
            DeviceFeedback.say(actor, devicePos, Component.translatable("mcacrime.device.pillory.released",
                    occupant == null ? Component.translatable("mcacrime.device.occupant.unknown") : occupant.getDisplayName()));
        }
    }

    /** The DeviceLoading close hook: claims the device for the subject; false if the claim was refused. */
    public boolean closeOn(Level level, BlockPos devicePos, LivingEntity subject, @Nullable Player actor) {
        CrimeWorldData data = GallowsBlock.data(level);
        if (data == null) return false;
        DetentionService.Refusal refusal = DetentionService.claim(data, subject, DetentionKind.PILLORY,
                level.dimension().location(), devicePos, DetentionKind.PILLORY.id(),
                actor == null ? null : actor.getUUID(), false);
        if (refusal != DetentionService.Refusal.NONE) {
            if (actor != null && refusal != DetentionService.Refusal.NO_SUBJECT) {
                actor.displayClientMessage(Component.translatable(DetentionService.messageKey(refusal)), true);
            }
            return false;
        }
        CustodyTransitionService.onDetentionBegan(level.getServer(), subject, DetentionKind.PILLORY, actor);
        setClosed(level, devicePos, true);
        level.scheduleTick(devicePos, this, 1);
        if (actor != null) {
            DeviceFeedback.say(actor, devicePos, Component.translatable("mcacrime.device.pillory.secured", subject.getDisplayName()));
        }
        return true;
    }

    private void setClosed(Level level, BlockPos devicePos, boolean closed) {
        for (BlockPos part : new BlockPos[] { devicePos, devicePos.above() }) {
            BlockState state = level.getBlockState(part);
            if (state.is(this) && state.getValue(CLOSED) != closed) level.setBlock(part, state.setValue(CLOSED, closed), 3);
        }
    }

    /** The shared loading-capability surface for this device. */
    public DeviceLoading.Device loadTarget(Level level, BlockPos devicePos) {
        PilloryBlock block = this;
        BlockPos pos = devicePos.immutable();
        Direction facing = level.getBlockState(pos).is(this) ? level.getBlockState(pos).getValue(FACING) : Direction.NORTH;
        return new DeviceLoading.Device() {
            @Override
            public BlockPos pos() {
                return pos;
            }

            @Override
            public Vec3 standing() {
                return standingPosition(facing, pos);
            }

            @Override
            public long generation(Level at) {
                // The boards are the operating state: -1 without a pillory, 1 closed, 0 open.
                BlockState state = at.getBlockState(pos);
                return !state.is(block) ? -1L : state.getValue(CLOSED) ? 1L : 0L;
            }

            @Override
            public boolean ready(Level at) {
                if (!at.isLoaded(pos)) return false;
                BlockState state = at.getBlockState(pos);
                CrimeWorldData data = GallowsBlock.data(at);
                return state.is(block) && state.getValue(HALF) == DoubleBlockHalf.LOWER && !state.getValue(CLOSED)
                        && data != null && !DetentionService.occupied(data, at.dimension().location(), pos);
            }

            @Override
            public boolean close(Level at, LivingEntity subject, @Nullable ServerPlayer actor) {
                return ready(at) && block.closeOn(at, pos, subject, actor);
            }

            @Override
            public String nameKey() {
                return "block.mcacrime.pillory";
            }
        };
    }

    /** While closed: pin the occupant, count breakout work, and notice a dead occupant. */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.getValue(HALF) != DoubleBlockHalf.LOWER || !state.getValue(CLOSED)) return;
        CrimeWorldData data = GallowsBlock.data(level);
        DetentionRecord record = data == null ? null
                : DetentionService.at(data, level.dimension().location(), pos).orElse(null);
        if (record == null) {
            // The record ended elsewhere (a command, a rescue): the boards open.
            setClosed(level, pos, false);
            return;
        }
        Entity subject = TetherService.find(level.getServer(), record.subject());
        if (subject instanceof LivingEntity occupant && occupant.isAlive()) {
            hold(state.getValue(FACING), pos, occupant);
            if (brokeOut(level, data, record, occupant)) {
                CROUCHING.remove(record.id());
                setClosed(level, pos, false);
                CrimeSounds.detentionBroken(level, pos);
                return;
            }
        } else if (subject != null) {
            // Found, but dead: the detention ends and the boards open.
            CROUCHING.remove(record.id());
            DetentionService.release(level.getServer(), data, record.id(), DetentionService.ReleaseReason.OCCUPANT_DIED)
                    .ifPresent(ended -> CustodyTransitionService.onDetentionEnded(level.getServer(), ended,
                            DetentionService.ReleaseReason.OCCUPANT_DIED, null));
            setClosed(level, pos, false);
            return;
        }
        // An occupant who cannot be found (logged out) stays held; keep watching.
        level.scheduleTick(pos, this, 1);
    }

    /** Pins the occupant to the standing spot, facing out through the boards. */
    private static void hold(Direction facing, BlockPos pos, LivingEntity occupant) {
        GallowsBlockEntity.pin(occupant, standingPosition(facing, pos), facing.toYRot());
    }

    /** Each change between crouching and standing adds breakout work; true once the occupant is out. */
    private static boolean brokeOut(ServerLevel level, CrimeWorldData data, DetentionRecord record, LivingEntity occupant) {
        boolean crouching = occupant.isCrouching() || occupant.isShiftKeyDown();
        Boolean before = CROUCHING.put(record.id(), crouching);
        if (before == null || before == crouching || !DetentionService.addBreakoutWork(data, record.id())) return false;
        DetentionService.release(level.getServer(), data, record.id(), DetentionService.ReleaseReason.BROKE_OUT)
                .ifPresent(ended -> CustodyTransitionService.onDetentionEnded(level.getServer(), ended,
                        DetentionService.ReleaseReason.BROKE_OUT, occupant instanceof Player player ? player : null));
        return true;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only the real removal of the lower half frees the occupant; opening or closing keeps it.
        if (!state.is(newState.getBlock()) && !level.isClientSide() && state.getValue(HALF) == DoubleBlockHalf.LOWER) {
            CrimeWorldData data = GallowsBlock.data(level);
            if (data != null) {
                DetentionService.releaseAt(level.getServer(), data, level.dimension().location(), pos,
                        DetentionService.ReleaseReason.DEVICE_GONE)
                        .ifPresent(record -> {
                            CROUCHING.remove(record.id());
                            CustodyTransitionService.onDetentionEnded(level.getServer(), record,
                                    DetentionService.ReleaseReason.DEVICE_GONE, null);
                        });
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
