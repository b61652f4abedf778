/*
 * Implements a three-block gallows column. The bottom part holds the block entity and trap state,
 * and the middle and top parts depend on it. Placing the bottom part fills the two blocks above
 * it, and neighbour updates remove any part whose expected partner or ground support is gone, so
 * the column falls together. Clicks are routed through devicePos to the bottom block entity: the
 * top part pulls the lever, while the lower parts release a held subject or start a DeviceLoading
 * request. That request's Device surface calls closeOn, which claims detention in CrimeWorldData.
 * Removing the bottom part releases any detention record at its position.
 */
package dev.selradex.mcacrime.block;

import dev.selradex.mcacrime.audio.CrimeSounds;
import dev.selradex.mcacrime.block.entity.CrimeBlockEntities;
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
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A three-high gallows multiblock. The block is LOWER (hosts the block entity
 * and the trap door), MIDDLE, and UPPER (carries the lever).
 */
public class GallowsBlock extends BaseEntityBlock {

    public enum Part implements StringRepresentable {
        LOWER, MIDDLE, UPPER;

        @Override
        public String m_7912_() {
            // Locale.ROOT keeps the serialized value, such as "middle" for MIDDLE, the same
            // whatever the system locale is.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final EnumProperty<Part> PART = EnumProperty.m_61587_("part", Part.class);
    /** True while the trap door is closed. */
    public static final BooleanProperty TRAP = BooleanProperty.m_61465_("trap");

    /**
     * Rails only, one shape per horizontal facing; used to select MIDDLE and for collision of
     * LOWER and MIDDLE.
     */
    private static final Map<Direction, VoxelShape> POST = new EnumMap<>(Direction.class);
    /**
     * Rails plus the base plate; used only to select the LOWER part.
     */
    private static final Map<Direction, VoxelShape> LOWER_SELECT = new EnumMap<>(Direction.class);
    /**
     * Shorter rails, 12 pixels high, plus the lever arm; used to select and collide with the UPPER
     * part.
     */
    private static final Map<Direction, VoxelShape> UPPER = new EnumMap<>(Direction.class);

    static {
        // Each shape is written in north orientation and turned into every horizontal facing by
        // box, so lookups by facing never miss.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            // Rails just inside the +Z face (north-facing frame).
            VoxelShape rails = box(facing, 6.5, 0, 13, 9.5, 16, 16);
            // A 12 by 12 plate, one pixel thick, centred on the block.
            VoxelShape base = box(facing, 2, 0, 2, 14, 1, 14);
            // The lever arm runs along Z from 2 to 16 at heights 9 to 12, over the rails.
            VoxelShape lever = box(facing, 7, 9, 2, 9, 12, 16);
            POST.put(facing, rails);
            LOWER_SELECT.put(facing, Shapes.m_83110_(rails, base));
            UPPER.put(facing, Shapes.m_83110_(box(facing, 6.5, 0, 13, 9.5, 12, 16), lever));
        }
    }

    /**
     * Turns a box written for NORTH into the given facing by remapping coordinates in a 16-pixel
     * block. Example: the rails x 6.5–9.5, z 13–16 become x 6.5–9.5, z 0–3 for SOUTH (16-9.5,
     * 16-16, 16-6.5, 16-13), and x 0–3, z 6.5–9.5 for EAST. The default branch leaves NORTH
     * unchanged.
     */
    static VoxelShape box(Direction facing, double x0, double y0, double z0, double x1, double y1, double z1) {
        return switch (facing) {
            case SOUTH -> Block.m_49796_(16 - x1, y0, 16 - z1, 16 - x0, y1, 16 - z0);
            case EAST -> Block.m_49796_(16 - z1, y0, x0, 16 - z0, y1, x1);
            case WEST -> Block.m_49796_(z0, y0, 16 - x1, z1, y1, 16 - x0);
            default -> Block.m_49796_(x0, y0, z0, x1, y1, z1);
        };
    }

    public GallowsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // TRAP starts false, which open() reads as an open trap door and which loadTarget's ready
        // check requires.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(PART, Part.LOWER)
                .m_61124_(TRAP, Boolean.FALSE));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property given a value in the constructor's default state has to be registered
        // here.
        builder.m_61104_(FACING, PART, TRAP);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock renders nothing by default, so MODEL is needed for the block to be
        // drawn.
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.m_61143_(FACING);
        // LOWER's selection box includes the base plate so the trap area can be targeted, while
        // MIDDLE shows only the rails.
        return switch (state.m_61143_(PART)) {
            case LOWER -> LOWER_SELECT.get(facing);
            case UPPER -> UPPER.get(facing);
            case MIDDLE -> POST.get(facing);
        };
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The trap door is never solid.
        return state.m_61143_(PART) == Part.UPPER ? UPPER.get(state.m_61143_(FACING)) : POST.get(state.m_61143_(FACING));
    }

    /** The part position hosting the block entity for any gallows part. */
    public static BlockPos devicePos(BlockState state, BlockPos pos) {
        // A state without PART belongs to another block, so its own position is treated as the
        // device position.
        if (!state.m_61138_(PART)) return pos.m_7949_();
        return switch (state.m_61143_(PART)) {
            case LOWER -> pos.m_7949_();
            // MIDDLE is one block above the device and UPPER two; for example, an UPPER part at
            // y=66 maps to a device at y=64.
            case MIDDLE -> pos.m_7495_();
            case UPPER -> pos.m_6625_(2);
        };
    }

    /** Where an occupant stands: centred on the device block. */
    public static Vec3 standingPosition(BlockPos devicePos) {
        // Centres on the block's X and Z but keeps the bottom Y. Example: device (10, 64, -3)
        // gives (10.5, 64.0, -2.5).
        return new Vec3(devicePos.m_123341_() + 0.5, devicePos.m_123342_(), devicePos.m_123343_() + 0.5);
    }

    /** True while the trap door is open. */
    public static boolean open(BlockState state) {
        // States without TRAP are never reported as open.
        return state.m_61138_(TRAP) && !state.m_61143_(TRAP);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos pos = context.m_8083_();
        Level level = context.m_43725_();
        // Refuses placement when fewer than two blocks remain under the level's height value, or
        // when either block of the column above cannot be replaced in this context.
        if (pos.m_123342_() >= level.m_151558_() - 2
                || !level.m_8055_(pos.m_7494_()).m_60629_(context)
                || !level.m_8055_(pos.m_6630_(2)).m_60629_(context)) {
            return null;
        }
        // The facing is set to the opposite of the horizontal direction the context reports.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    /** Why a placement would fail, or {@code null} if it is valid ground. */
    @Nullable
    public static String placementProblem(Level level, BlockPos pos, BlockPlaceContext context) {
        // Makes the same checks in the same order as placement and then adds the ground check used
        // by LOWER survival; it returns a translation key.
        if (pos.m_123342_() >= level.m_151558_() - 2) return "mcacrime.device.gallows.too_high";
        if (!level.m_8055_(pos.m_7494_()).m_60629_(context)
                || !level.m_8055_(pos.m_6630_(2)).m_60629_(context)) {
            return "mcacrime.device.gallows.no_room";
        }
        // The block below needs a sturdy top face, the same rule that LOWER's survival check
        // applies.
        if (!level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)) {
            return "mcacrime.device.gallows.needs_ground";
        }
        return null;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Both upper parts copy FACING and TRAP from the placed state, so the column agrees on
        // orientation.
        BlockState middle = state.m_61124_(PART, Part.MIDDLE);
        BlockState upper = state.m_61124_(PART, Part.UPPER);
        // Re-check the column above; break the base if it is blocked.
        if (level.m_8055_(pos.m_7494_()).m_247087_()
                && level.m_8055_(pos.m_6630_(2)).m_247087_()) {
            // Flag 3 updates neighbours and sends the change to clients.
            level.m_7731_(pos.m_7494_(), middle, 3);
            level.m_7731_(pos.m_6630_(2), upper, 3);
        } else {
            level.m_46961_(pos, true);
        }
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Each part survives only with the expected part directly below it; LOWER needs sturdy
        // ground instead.
        return switch (state.m_61143_(PART)) {
            case LOWER -> level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
            case MIDDLE -> partAt(level, pos.m_7495_(), Part.LOWER);
            case UPPER -> partAt(level, pos.m_7495_(), Part.MIDDLE);
        };
    }

    private boolean partAt(LevelReader level, BlockPos pos, Part part) {
        BlockState state = level.m_8055_(pos);
        // The block is checked before PART is read, because other blocks do not have that
        // property.
        return state.m_60713_(this) && state.m_61143_(PART) == part;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour,
            LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Each part checks only the directions where it has a partner. Example: if MIDDLE gets an
        // update from below and finds air, it turns to air, which then sends UPPER an update from
        // below, and UPPER also goes.
        Part part = state.m_61143_(PART);
        boolean intact = switch (part) {
            case LOWER -> direction != Direction.UP
                    || (neighbour.m_60713_(this) && neighbour.m_61143_(PART) == Part.MIDDLE);
            case MIDDLE -> (direction != Direction.DOWN || (neighbour.m_60713_(this) && neighbour.m_61143_(PART) == Part.LOWER))
                    && (direction != Direction.UP || (neighbour.m_60713_(this) && neighbour.m_61143_(PART) == Part.UPPER));
            case UPPER -> direction != Direction.DOWN
                    || (neighbour.m_60713_(this) && neighbour.m_61143_(PART) == Part.MIDDLE);
        };
        // LOWER also re-runs its survival check when the block below changes, so losing the ground
        // removes the whole column.
        if (!intact || (part == Part.LOWER && direction == Direction.DOWN && !state.m_60710_(level, pos))) {
            // A missing neighbouring part or lost ground support removes this part.
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation changes only FACING; the shapes follow because they are looked up by facing.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation the mirror applies to the current facing.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    /** The lever (UPPER) arms the drop; the lower parts release the occupant
     *  or start loading an empty gallows. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // The client reports success without acting; the server does all the work.
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        // Sneaking and off-hand clicks pass through to other handling.
        if (player.m_6047_() || hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        BlockPos devicePos = devicePos(state, pos);
        BlockState deviceState = level.m_8055_(devicePos);
        // Passes when the column's base is missing or is not a gallows block entity, or when the
        // player or level is not a server instance.
        if (!deviceState.m_60713_(this)
                || !(level.m_7702_(devicePos) instanceof GallowsBlockEntity device)
                || !(player instanceof ServerPlayer actor)
                || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.PASS;
        }
        // The lever can be pulled whether or not the gallows is occupied.
        if (state.m_61143_(PART) == Part.UPPER) {
            device.pullLever(serverLevel, devicePos, deviceState, actor);
            return InteractionResult.CONSUME;
        }
        // The trap door.
        CrimeWorldData data = data(level);
        // Detention is looked up by dimension id and device position; with no world data the
        // gallows counts as empty.
        DetentionRecord held = data == null ? null
                : DetentionService.at(data, level.m_46472_().m_135782_(), devicePos).orElse(null);
        if (held != null) {
            // A winding-up drop must finish, not be short-circuited back open.
            if (device.windingUp()) {
                DeviceFeedback.say(actor, devicePos, Component.m_237115_("mcacrime.device.gallows.busy"));
                return InteractionResult.CONSUME;
            }
            release(serverLevel, devicePos, held, actor);
            return InteractionResult.CONSUME;
        }
        // Empty: start loading a subject; sealing ends with the closeOn hook below.
        DeviceLoading.request(serverLevel, loadTarget(level, devicePos), actor, null);
        return InteractionResult.CONSUME;
    }

    /** Releases the occupant and clears the device's occupancy. */
    public void release(ServerLevel level, BlockPos devicePos, DetentionRecord held, @Nullable Player actor) {
        // Without world data nothing happens: no release, sound or message.
        CrimeWorldData data = data(level);
        if (data == null) return;
        // The record is released first, then custody is told with the same OPENED reason, and only
        // then is the block entity notified.
        DetentionService.release(level.m_7654_(), data, held.id(), DetentionService.ReleaseReason.OPENED);
        CustodyTransitionService.onDetentionEnded(level.m_7654_(), held, DetentionService.ReleaseReason.OPENED, actor);
        if (level.m_7702_(devicePos) instanceof GallowsBlockEntity device) device.occupancyChanged();
        CrimeSounds.gallowsUsed(level, devicePos, false);
        if (actor != null) {
            DeviceFeedback.say(actor, devicePos, Component.m_237110_("mcacrime.device.gallows.released",
                    occupantName(level, held)));
        }
    }

    /** The DeviceLoading close hook. Claims the device for the subject;
     *  returns false if the claim was refused. */
    public boolean closeOn(Level level, BlockPos devicePos, LivingEntity subject, @Nullable Player actor) {
        CrimeWorldData data = data(level);
        if (data == null) return false;
        // The device position is used as the location key, the actor's UUID is passed when there
        // is an actor, and the final flag is false.
        DetentionService.Refusal refusal = DetentionService.claim(data, subject, DetentionKind.GALLOWS,
                level.m_46472_().m_135782_(), devicePos, DetentionKind.GALLOWS.id(),
                actor == null ? null : actor.m_20148_(), false);
        if (refusal != DetentionService.Refusal.NONE) {
            // A NO_SUBJECT refusal stays silent; any other refusal sends its message key to the
            // actor.
            if (actor != null && refusal != DetentionService.Refusal.NO_SUBJECT) {
                actor.m_5661_(Component.m_237115_(DetentionService.messageKey(refusal)), true);
            }
            return false;
        }
        CustodyTransitionService.onDetentionBegan(level.m_7654_(), subject, DetentionKind.GALLOWS, actor);
        if (level.m_7702_(devicePos) instanceof GallowsBlockEntity device) device.occupancyChanged();
        CrimeSounds.gallowsUsed(level, devicePos, true);
        if (actor != null) {
            DeviceFeedback.say(actor, devicePos, Component.m_237110_("mcacrime.device.gallows.secured",
                    subject.m_5446_()));
        }
        return true;
    }

    private static Component occupantName(Level level, DetentionRecord held) {
        // The occupant is found by subject id through TetherService; if there is no server or no
        // entity, a generic unknown-occupant name is used.
        Entity entity = level.m_7654_() == null ? null
                : TetherService.find(level.m_7654_(), held.subject());
        return entity == null
                ? Component.m_237115_("mcacrime.device.occupant.unknown")
                : entity.m_5446_();
    }

    /** The shared loading-capability surface for this device. */
    public DeviceLoading.Device loadTarget(Level level, BlockPos devicePos) {
        // The block is captured so the anonymous Device can call closeOn on this instance.
        GallowsBlock block = this;
        BlockPos pos = devicePos.m_7949_();
        return new DeviceLoading.Device() {
            @Override
            public BlockPos pos() {
                return pos;
            }

            @Override
            public Vec3 standing() {
                return standingPosition(pos);
            }

            @Override
            public long generation(Level at) {
                // -1 means there is no gallows block entity at the position.
                return at.m_7702_(pos) instanceof GallowsBlockEntity device
                        ? device.generation() : -1L;
            }

            @Override
            public boolean ready(Level at) {
                // An unloaded position is never ready.
                if (!at.m_46749_(pos)) return false;
                BlockState state = at.m_8055_(pos);
                CrimeWorldData data = data(at);
                // Ready requires a LOWER gallows part with TRAP false, world data, no detention at
                // the position and no drop winding up.
                return state.m_60713_(block) && state.m_61143_(PART) == Part.LOWER
                        && !state.m_61143_(TRAP)
                        && data != null
                        && !DetentionService.occupied(data, at.m_46472_().m_135782_(), pos)
                        && at.m_7702_(pos) instanceof GallowsBlockEntity device
                        && !device.windingUp();
            }

            @Override
            public boolean close(Level at, LivingEntity subject, @Nullable ServerPlayer actor) {
                // Readiness is checked again at close time, since the device may have changed
                // after loading began.
                return ready(at) && block.closeOn(at, pos, subject, actor);
            }

            @Override
            public String nameKey() {
                return "block.mcacrime.gallows";
            }
        };
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Acts only when the block is replaced by a different block, on the server, for the LOWER
        // part. A TRAP or FACING change within the same block keeps the detention.
        if (!state.m_60713_(newState.m_60734_()) && !level.m_5776_() && state.m_61143_(PART) == Part.LOWER) {
            CrimeWorldData data = data(level);
            DetentionService.releaseAt(level.m_7654_(), data, level.m_46472_().m_135782_(), pos,
                    DetentionService.ReleaseReason.DEVICE_GONE)
                    .ifPresent(record -> CustodyTransitionService.onDetentionEnded(
                            level.m_7654_(), record, DetentionService.ReleaseReason.DEVICE_GONE, null));
        }
        super.m_6810_(state, level, pos, newState, moving);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // When a creative player breaks an upper part, the base is cleared directly. Flag 35 adds
        // the drop-suppressing bit 32 to the usual 3, and the 2001 event plays the base's break
        // effects; the rest of the column then collapses through neighbour updates.
        if (!level.m_5776_() && player.m_7500_() && state.m_61143_(PART) != Part.LOWER) {
            BlockPos lower = devicePos(state, pos);
            BlockState base = level.m_8055_(lower);
            if (base.m_60713_(this)) {
                level.m_7731_(lower, Blocks.f_50016_.m_49966_(), 35);
                level.m_5898_(player, 2001, lower, Block.m_49956_(base));
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Only LOWER gets a block entity, which is why every lookup goes through devicePos.
        return state.m_61143_(PART) == Part.LOWER ? new GallowsBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker runs on the client or for the upper parts.
        if (level.m_5776_() || state.m_61143_(PART) != Part.LOWER) return null;
        return m_152132_(type, CrimeBlockEntities.GALLOWS.get(),
                (tickLevel, pos, tickState, device) -> GallowsBlockEntity.serverTick(tickLevel, pos, tickState, device));
    }

    @Nullable
    static CrimeWorldData data(Level level) {
        // Only server levels have world data; for any other level the result is null, and callers
        // treat that as empty or do nothing.
        return level instanceof ServerLevel serverLevel ? CrimeWorldData.get(serverLevel.m_7654_()) : null;
    }
}
