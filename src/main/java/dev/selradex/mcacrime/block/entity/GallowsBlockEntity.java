/*
 * Runs a gallows from its lower block. A lever pull looks up the detention record at this
 * position, picks the lawful or unlawful path, and arms a windup held only in fields. serverTick
 * then counts that windup down while re-checking the record each tick, and calls strike when it
 * reaches zero. The armed fields (target, actor, order, intent, generation) are set only by begin
 * and are wiped by cancel or strike, so a block has at most one windup at a time. Only the local
 * generation counter and the crouch flag are written to NBT.
 */
package dev.selradex.mcacrime.block.entity;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.audio.CrimeSounds;
import dev.selradex.mcacrime.block.GallowsBlock;
import dev.selradex.mcacrime.detention.DetentionRecord;
import dev.selradex.mcacrime.detention.DetentionService;
import dev.selradex.mcacrime.detention.DeviceActions;
import dev.selradex.mcacrime.detention.DeviceFeedback;
import dev.selradex.mcacrime.detention.ExecutionAuthorization;
import dev.selradex.mcacrime.restraint.CustodyTransitionService;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.tether.TetherService;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Gallows core — the lower-half block entity of a gallows.
 *
 * <p>It holds the detained occupant in place and handles the lever:
 * <ul>
 *   <li><b>Lawful</b> — an execution order is armed through
 *       {@link ExecutionAuthorization}, bound to this occupant, the detention
 *       record's id and its occupancy generation.</li>
 *   <li><b>Unlawful</b> — the two-pull confirmation protocol
 *       ({@link DeviceActions}).</li>
 * </ul>
 * Either way the strike follows a windup; a vanished detention record, an
 * occupancy change or another pull cancels it. At the strike the trapdoor
 * opens for a short while and the strike only proceeds against the same
 * occupant and generation it was armed for.
 *
 * <p>Every tick the occupant is pinned to the standing position; changes in
 * crouching count as breakout work, and an occupant found dead ends the
 * detention with {@code OCCUPANT_DIED}.
 */
public class GallowsBlockEntity extends BlockEntity {

    /** Ticks the trapdoor stays open after a strike. */
    private static final int TRAP_OPEN_TICKS = 40;

    /** Server ticks between checks for a dead occupant. */
    private static final int SWEEP_INTERVAL_TICKS = 20;

    /** Incremented on every occupancy change. */
    private long generation;
    /**
     * Whether the occupant was crouching at the previous tick — breakout
     * work counts changes, not every tick they stay crouched.
     */
    private boolean occupantWasCrouching;

    // -- In-memory windup state (not persisted) --

    /** Windup ticks remaining; 0 when idle. */
    private int windup;
    /**
     * Occupant the windup was armed against; compared with the occupant's UUID at strike time.
     */
    @Nullable private UUID pendingTarget;
    /**
     * Player who pulled the lever; looked up again through TetherService at strike time, so it may
     * resolve to null then.
     */
    @Nullable private UUID pendingActor;
    /** Id of the execution order armed for this windup; null = unlawful. */
    @Nullable private UUID armedOrder;
    /**
     * True only for a windup begun on the CONFIRMED unlawful path; strike then skips the order
     * check.
     */
    private boolean unlawfulIntent;
    /** Generation the pull armed against — checked again at the strike. */
    private long pendingGeneration;
    /** Ticks until the open trapdoor closes again; 0 when closed. */
    private int trapTicks;
    /**
     * Consecutive ticks with a record present but no living subject found; reset whenever a living
     * occupant is seen.
     */
    private int sweepCounter;

    public GallowsBlockEntity(BlockPos pos, BlockState state) {
        super(CrimeBlockEntities.GALLOWS.get(), pos, state);
    }

    /**
     * Local counter bumped by occupancyChanged; the windup itself is checked against the record's
     * occupantGeneration, not this value.
     */
    public long generation() { return generation; }

    public boolean windingUp() { return windup > 0; }

    /**
     * The occupancy changed: any windup is now aimed at a setup that no
     * longer exists.
     */
    public void occupancyChanged() {
        // cancel is silent here (no actor, no message). An armed lawful order is cleared as
        // EXPIRED. setChanged marks the new generation for saving.
        generation++;
        cancel(null, false);
        setChanged();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Dropping the windup on removal clears any armed order, so it is not left pending for a
        // block that no longer ticks.
        cancel(null, false);
    }

    // ---- The lever ------------------------------------------------------

    public void pullLever(ServerLevel level, BlockPos device, BlockState state, ServerPlayer actor) {
        // A pull during the windup only cancels it. It never re-arms in the same call, so starting
        // again takes another pull.
        if (windup > 0) {
            // A pull during the windup cancels it.
            cancel(actor, true);
            return;
        }
        CrimeWorldData data = CrimeWorldData.get(level.getServer());
        DetentionRecord held = DetentionService.at(
            data, level.dimension().location(), device).orElse(null);
        Entity found = held == null ? null : TetherService.find(level.getServer(), held.subject());
        // Covers every way of having no target: no record, subject not found, not a living entity,
        // or dead.
        if (!(found instanceof LivingEntity occupant) || !occupant.isAlive()) {
            // No living occupant is held here.
            DeviceFeedback.say(actor, device,
                Component.translatable("mcacrime.device.gallows.empty"));
            return;
        }

        // Whenever the gallows is enabled, the feature is on and the occupant is condemned, the
        // lawful path is taken. The unlawful protocol is then never reached, even if arming is
        // refused.
        if (lawfulOrderPossible(level, occupant)) {
            // The order is bound to occupant, actor, dimension, device position, current game
            // time, and the record's generation and id.
            Optional<ExecutionAuthorization.Pending> armed =
                ExecutionAuthorization.arm(level.getServer(), occupant.getUUID(),
                    actor.getUUID(), true, false,
                    level.dimension().location(), device,
                    level.getGameTime(), held.occupantGeneration(), held.id());
            if (armed.isPresent()) {
                begin(level, device, occupant, actor, armed.get().orderId(), false,
                    held.occupantGeneration());
                return;
            }
            // The refusal reason is read from lastRefusal right after the failed arm call.
            DeviceFeedback.say(actor, device,
                DeviceFeedback.refusal(ExecutionAuthorization.lastRefusal(), occupant));
            return;
        }
        // Unlawful confirmation protocol: one pull warns, the second confirms —
        // and the occupant's generation must still be the one warned about.
        switch (DeviceActions.requestUnlawful(actor, level.dimension().location(), device,
                occupant.getUUID(), held.occupantGeneration(), level.getGameTime())) {
            case WARNED -> DeviceFeedback.say(actor, device,
                Component.translatable("mcacrime.device.unlawful.warning", occupant.getDisplayName(),
                    Component.translatable("block.mcacrime.gallows")));
            case CONFIRMED -> {
                DeviceFeedback.say(actor, device,
                    Component.translatable("mcacrime.device.unlawful.committed", occupant.getDisplayName()));
                // A null order is what marks this windup as unlawful for cancel and strike.
                begin(level, device, occupant, actor, null, true, held.occupantGeneration());
            }
            // why reports the first condition that fails, in this order: gallows off, execution
            // feature off, otherwise not condemned.
            case DISABLED -> DeviceFeedback.say(actor, device,
                why(level, occupant));
            // Any other result of the request gives the actor no feedback.
            default -> {
            }
        }
    }

    private static Component why(ServerLevel level, LivingEntity occupant) {
        if (!gallowsEnabled()) {
            return Component.translatable("mcacrime.device.gallows.disabled", occupant.getDisplayName());
        }
        if (!ExecutionAuthorization.featureEnabled()) {
            return Component.translatable("mcacrime.execution.refused.disabled");
        }
        return Component.translatable("mcacrime.device.gallows.not_condemned", occupant.getDisplayName());
    }

    private static boolean lawfulOrderPossible(ServerLevel level, LivingEntity occupant) {
        return gallowsEnabled() && ExecutionAuthorization.featureEnabled()
            && ExecutionAuthorization.condemned(level.getServer(), occupant.getUUID());
    }

    private void begin(ServerLevel level, BlockPos device, LivingEntity occupant, ServerPlayer actor,
                       @Nullable UUID order, boolean unlawful, long occupancyGeneration) {
        // Windup length is read from config on each begin. With the fallback of 40, the strike
        // lands on the 40th server tick after the pull, when the decrement reaches zero.
        windup = windupTicks();
        pendingTarget = occupant.getUUID();
        pendingActor = actor.getUUID();
        armedOrder = order;
        unlawfulIntent = unlawful;
        pendingGeneration = occupancyGeneration;
        CrimeSounds.gallowsArmed(level, device);
        Component warning = Component.translatable("mcacrime.device.gallows.warning",
            actor.getDisplayName(), occupant.getDisplayName());
        // Every server player inside the device block's box, inflated by 24 blocks each way, gets
        // the warning on the action bar.
        for (ServerPlayer near : level.getEntitiesOfClass(ServerPlayer.class,
                new net.minecraft.world.phys.AABB(device).inflate(24.0))) {
            near.displayClientMessage(warning, true);
        }
    }

    private void cancel(@Nullable ServerPlayer actor, boolean say) {
        // Captured before windup is reset, so the cancelled message is sent only if a windup was
        // actually running.
        boolean wasWinding = windup > 0;
        // Only a lawful windup (non-null order) clears its authorization. pendingGeneration is not
        // reset because begin always overwrites it.
        if (pendingTarget != null && armedOrder != null) {
            ExecutionAuthorization.clear(pendingTarget, ExecutionAuthorization.ClearReason.EXPIRED);
        }
        windup = 0;
        pendingTarget = null;
        pendingActor = null;
        armedOrder = null;
        unlawfulIntent = false;
        if (say && wasWinding && actor != null) {
            DeviceFeedback.say(actor, worldPosition, Component.translatable("mcacrime.device.gallows.cancelled"));
        }
    }

    // ---- Ticking --------------------------------------------------------

    public static void serverTick(
            Level level, BlockPos pos, BlockState state, GallowsBlockEntity self) {
        // Client ticks and upper-half block entities return at once.
        if (!(level instanceof ServerLevel serverLevel)
                || state.getValue(GallowsBlock.PART) != GallowsBlock.Part.LOWER) {
            return;
        }
        // After a strike the trapdoor closes again once its open time runs out.
        if (self.trapTicks > 0 && --self.trapTicks == 0
                && state.getValue(GallowsBlock.TRAP)) {
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(pos, state.setValue(GallowsBlock.TRAP, false), 3);
        }

        CrimeWorldData data = CrimeWorldData.get(serverLevel.getServer());
        DetentionRecord record = DetentionService.at(
            data, level.dimension().location(), pos).orElse(null);
        // The crouch flag and sweep counter are left untouched here.
        if (record == null) {
            // The record dissolved out from under a windup: the strike must
            // not fall on an empty gallows.
            if (self.windup > 0) self.cancel(null, false);
            return;
        }
        Entity subject = TetherService.find(serverLevel.getServer(), record.subject());
        if (subject instanceof LivingEntity occupant && occupant.isAlive()) {
            self.sweepCounter = 0;
            // Pinned to the standing position every tick — the occupant
            // cannot wander off the trapdoor.
            hold(pos, state, occupant);
            // Breakout is counted before the windup decrement. If it releases the occupant,
            // occupancyChanged has already zeroed windup, so no strike falls on that tick.
            self.countBreakoutWork(serverLevel, pos, state, data, record, occupant);
            if (self.windup > 0 && --self.windup == 0) {
                self.strike(serverLevel, pos, state, record, occupant);
            }
            return;
        }
        // Occupant dead or not found: on the first such tick, while a dead mob's body is still
        // there, and then each sweep interval, an occupant found dead ends the detention.
        if (self.sweepCounter++ % SWEEP_INTERVAL_TICKS == 0) {
            // A subject that cannot be found at all (null) is never released here. Only a found,
            // non-living entity ends the detention.
            if (subject != null) {
                DetentionService.release(serverLevel.getServer(), data, record.id(),
                    DetentionService.ReleaseReason.OCCUPANT_DIED)
                    .ifPresent(ended -> CustodyTransitionService.onDetentionEnded(
                        serverLevel.getServer(), ended, DetentionService.ReleaseReason.OCCUPANT_DIED, null));
                // Runs even when release returns nothing, so the generation still advances and any
                // windup is dropped.
                self.occupancyChanged();
            }
        }
    }

    /**
     * Pin the occupant to the standing position: motionless, facing the
     * gallows' direction.
     */
    private static void hold(BlockPos pos, BlockState state, LivingEntity occupant) {
        pin(occupant, GallowsBlock.standingPosition(pos), state.getValue(GallowsBlock.FACING).toYRot());
    }

    /** Holds an occupant motionless at a device's standing spot, turned to the yaw. */
    public static void pin(LivingEntity occupant, Vec3 standing, float yaw) {
        occupant.setDeltaMovement(Vec3.ZERO);
        // A squared distance of 1.0E-4 means a teleport only when the occupant is more than 0.01
        // blocks off, not on every tick.
        if (occupant.position().distanceToSqr(standing) > 1.0E-4) {
            occupant.teleportTo(standing.x, standing.y, standing.z);
        }
        occupant.setYBodyRot(yaw);
        occupant.setYHeadRot(yaw);
        occupant.setYRot(yaw);
        // Resetting fall distance keeps the repeated teleports from building fall damage.
        // hurtMarked makes the zeroed motion get sent to the client.
        occupant.fallDistance = 0.0f;
        occupant.hurtMarked = true;
    }

    /**
     * Each change in crouching adds breakout work; once the work is done the
     * detention ends as a breakout.
     */
    private void countBreakoutWork(ServerLevel level, BlockPos pos, BlockState state,
                                   CrimeWorldData data, DetentionRecord record, LivingEntity occupant) {
        // Either the crouch pose or a held shift key counts as crouching.
        boolean crouching = occupant.isCrouching() || occupant.isShiftKeyDown();
        // Only transitions count: crouch then stand is two changes and two calls to
        // addBreakoutWork, while holding a crouch adds nothing.
        if (crouching == occupantWasCrouching) return;
        occupantWasCrouching = crouching;
        // The flag is persisted, so a reload does not register a false transition.
        setChanged();
        // Continues to the release only when addBreakoutWork returns true.
        if (!DetentionService.addBreakoutWork(data, record.id())) return;

        DetentionService.release(level.getServer(), data, record.id(), DetentionService.ReleaseReason.BROKE_OUT)
            .ifPresent(ended -> CustodyTransitionService.onDetentionEnded(
                level.getServer(), ended, DetentionService.ReleaseReason.BROKE_OUT,
                occupant instanceof Player player ? player : null));
        // Advances the generation and cancels any windup, so a strike never follows a breakout.
        occupancyChanged();
        CrimeSounds.detentionBroken(level, pos);
    }

    private void strike(ServerLevel level, BlockPos pos, BlockState state,
                        DetentionRecord record, LivingEntity occupant) {
        // The pending fields are copied to locals and cleared first, so the block is idle
        // whichever path follows. The trapdoor drops even for a void or refused strike.
        UUID target = pendingTarget;
        UUID order = armedOrder;
        boolean unlawful = unlawfulIntent;
        long generationAtStart = pendingGeneration;
        // The actor may resolve to null; tell only messages a ServerPlayer.
        Entity actor = pendingActor == null ? null : TetherService.find(level.getServer(), pendingActor);
        windup = 0;
        pendingTarget = null;
        pendingActor = null;
        armedOrder = null;
        unlawfulIntent = false;

        // The trapdoor falls.
        level.setBlock(pos, state.setValue(GallowsBlock.TRAP, true), 3);
        trapTicks = TRAP_OPEN_TICKS;
        CrimeSounds.gallowsTrap(level, pos);

        // Both the UUID and the record's generation must match. For example, a windup armed at
        // generation 3 against a record now at 4 is void.
        boolean sameOccupant = target != null
            && target.equals(occupant.getUUID())
            && record.occupantGeneration() == generationAtStart;
        if (!sameOccupant) {
            // The occupant changed during the windup: the strike is void.
            tell(actor, pos, Component.translatable("mcacrime.device.gallows.void"));
            return;
        }

        if (unlawful) {
            // The unlawful setting is checked again at the strike. If it was switched off during
            // the windup, only the trap drop happens.
            if (DeviceActions.unlawfulAllowed()) {
                DeviceActions.strike(level, occupant, actor, false, null, "gallows");
            }
            return;
        }

        // The lawful order is checked again at strike time.
        ExecutionAuthorization.StrikeVerdict verdict =
            ExecutionAuthorization.strikeVerdict(
                gallowsEnabled() && ExecutionAuthorization.featureEnabled(),
                occupant.isAlive(),
                ExecutionAuthorization.condemned(level.getServer(), target),
                ExecutionAuthorization.pending(target, level.getGameTime()).orElse(null),
                order, target, actor == null ? null : actor.getUUID(),
                level.dimension().location(), pos,
                record.subject(), record.id(), record.occupantGeneration());
        if (verdict != ExecutionAuthorization.StrikeVerdict.STRIKE) {
            // Refused: the trapdoor has already dropped, but no strike follows.
            tell(actor, pos, Component.translatable("mcacrime.device.guillotine.order_void",
                Component.translatable("mcacrime.device.guillotine.verdict."
                    + verdict.name().toLowerCase(java.util.Locale.ROOT))));
            return;
        }
        DeviceActions.Outcome outcome = DeviceActions.strike(
            level, occupant, actor, true, order, "gallows");
        // Any outcome other than KILLED is reported to the actor as survived.
        if (outcome != DeviceActions.Outcome.KILLED) {
            tell(actor, pos, Component.translatable(
                "mcacrime.device.execution.survived", occupant.getDisplayName()));
        }
    }

    private static void tell(@Nullable Entity actor, BlockPos pos, Component message) {
        if (actor instanceof ServerPlayer player) {
            DeviceFeedback.say(player, pos, message);
        }
    }

    /**
     * Reading the config value throws IllegalStateException before the config is loaded; the
     * gallows then counts as enabled.
     */
    static boolean gallowsEnabled() {
        try {
            return McaCrimeConfig.COMMON.gallowsEnabled.get();
        } catch (IllegalStateException notLoaded) {
            return true;
        }
    }

    /**
     * Falls back to 40 ticks when the config is not loaded yet.
     */
    static int windupTicks() {
        try {
            return McaCrimeConfig.COMMON.gallowsWindupTicks.get();
        } catch (IllegalStateException notLoaded) {
            return 40;
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Windup fields and trapTicks are not written.
        tag.putLong("Generation", generation);
        tag.putBoolean("WasCrouching", occupantWasCrouching);
        // Windup state is not persisted: a reload drops any windup in progress.
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // getLong and getBoolean give 0 and false for missing keys, so a fresh tag starts at
        // generation 0, not crouching.
        generation = tag.getLong("Generation");
        occupantWasCrouching = tag.getBoolean("WasCrouching");
        // Zeroing windup makes windingUp report false after a load, so the next tick cannot
        // strike.
        windup = 0;
    }
}
