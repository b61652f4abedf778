/*
 * Runs a guillotine against the occupant of the pillory below it. The device key is the pillory's
 * lower half (GuillotineBlock.devicePos). A lever pull with a living occupant takes the lawful path
 * when the occupant is condemned (an order armed through ExecutionAuthorization) or the unlawful
 * two-pull confirmation of DeviceActions otherwise; either way the blade then falls for
 * ExecutionAuthorization.bladeTicks, and serverTick strikes when it lands, only against the
 * occupant and occupancy generation it was released for. The blade stays down (BLADE_DOWN, and
 * BLOODY after a kill) until the next pull raises it. The fall is held in fields only.
 */
package dev.selradex.mcacrime.block.entity;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.block.GuillotineBlock;
import dev.selradex.mcacrime.detention.DetentionRecord;
import dev.selradex.mcacrime.detention.DetentionService;
import dev.selradex.mcacrime.detention.DeviceActions;
import dev.selradex.mcacrime.detention.DeviceFeedback;
import dev.selradex.mcacrime.detention.ExecutionAuthorization;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.tether.TetherService;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The guillotine's lever and blade. */
public class GuillotineBlockEntity extends BlockEntity {
    /** Ticks until the falling blade lands; 0 when the blade is not falling. */
    private int falling;
    /**
     * Occupant the blade was released for; the landing strikes only if the current occupant has
     * this UUID.
     */
    @Nullable private UUID pendingTarget;
    /**
     * Player who pulled the lever; looked up again when the blade lands, both for feedback and as
     * the striker.
     */
    @Nullable private UUID pendingActor;
    /** The armed execution order; null for an unlawful fall. */
    @Nullable private UUID armedOrder;
    /**
     * True for the unlawful path; the landing then strikes through DeviceActions without checking
     * any order.
     */
    private boolean unlawfulIntent;
    /**
     * The record's occupant generation at release; if the record's generation differs when the
     * blade lands, the strike is void.
     */
    private long pendingGeneration;

    public GuillotineBlockEntity(BlockPos pos, BlockState state) {
        super(CrimeBlockEntities.GUILLOTINE.get(), pos, state);
    }

    public void pullLever(Level level, BlockPos pos, BlockState state, Player player) {
        // Ignored on the client, for non-server players and while the blade is falling, so a
        // second pull cannot restart a fall in progress.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer actor) || falling > 0) return;
        // All detention lookups use the pillory's lower half under the guillotine, not the
        // guillotine's own position.
        BlockPos device = GuillotineBlock.devicePos(pos);
        // A pull on a lowered blade only raises it again.
        if (state.getValue(GuillotineBlock.BLADE_DOWN)) {
            level.setBlock(pos, state.setValue(GuillotineBlock.BLADE_DOWN, false), 3);
            return;
        }
        CrimeWorldData data = CrimeWorldData.get(serverLevel.getServer());
        DetentionRecord held = DetentionService.at(data, level.dimension().location(), device).orElse(null);
        Entity found = held == null ? null : TetherService.find(serverLevel.getServer(), held.subject());
        // Treated as empty when there is no record, the subject cannot be found, or the subject is
        // dead.
        if (!(found instanceof LivingEntity occupant) || !occupant.isAlive()) {
            DeviceFeedback.say(actor, device, Component.translatable("mcacrime.device.guillotine.empty"));
            return;
        }
        // The lawful path needs the guillotine enabled, the execution feature on and the occupant
        // condemned; failing any of these leads to the unlawful request below.
        if (enabled() && ExecutionAuthorization.featureEnabled()
                && ExecutionAuthorization.condemned(serverLevel.getServer(), occupant.getUUID())) {
            // Binds the order to occupant, actor, device, game time, occupant generation and
            // record id; an empty result means the arming was refused, and lastRefusal gives the
            // reason shown to the actor.
            Optional<ExecutionAuthorization.Pending> armed = ExecutionAuthorization.arm(serverLevel.getServer(),
                    occupant.getUUID(), actor.getUUID(), true, false, level.dimension().location(), device,
                    level.getGameTime(), held.occupantGeneration(), held.id());
            if (armed.isPresent()) {
                release(occupant, actor, armed.get().orderId(), false, held.occupantGeneration());
            } else {
                DeviceFeedback.say(actor, device, DeviceFeedback.refusal(ExecutionAuthorization.lastRefusal(), occupant));
            }
            return;
        }
        // The first pull gets WARNED and only a confirming pull gets CONFIRMED, which releases the
        // blade with no order.
        switch (DeviceActions.requestUnlawful(actor, level.dimension().location(), device,
                occupant.getUUID(), held.occupantGeneration(), level.getGameTime())) {
            case WARNED -> DeviceFeedback.say(actor, device, Component.translatable("mcacrime.device.unlawful.warning",
                    occupant.getDisplayName(), Component.translatable("block.mcacrime.guillotine")));
            case CONFIRMED -> {
                DeviceFeedback.say(actor, device,
                        Component.translatable("mcacrime.device.unlawful.committed", occupant.getDisplayName()));
                release(occupant, actor, null, true, held.occupantGeneration());
            }
            // The reason shown is picked in order: guillotine off in config, then the execution
            // feature off, otherwise the occupant is not condemned.
            case DISABLED -> DeviceFeedback.say(actor, device, !enabled()
                    ? Component.translatable("mcacrime.device.guillotine.disabled", occupant.getDisplayName())
                    : !ExecutionAuthorization.featureEnabled()
                            ? Component.translatable("mcacrime.execution.refused.disabled")
                            : Component.translatable("mcacrime.device.guillotine.not_condemned", occupant.getDisplayName()));
        }
    }

    /** Lets the blade fall; it lands after the blade ticks. */
    private void release(LivingEntity occupant, ServerPlayer actor, @Nullable UUID order, boolean unlawful, long generation) {
        // At least one tick, so a bladeTicks of 0 still lands: falling becomes 1 and the next
        // serverTick strikes, while falling 0 keeps meaning not falling.
        falling = Math.max(1, ExecutionAuthorization.bladeTicks());
        pendingTarget = occupant.getUUID();
        pendingActor = actor.getUUID();
        armedOrder = order;
        unlawfulIntent = unlawful;
        pendingGeneration = generation;
    }

    /**
     * Runs each tick but acts only on the tick the countdown reaches zero: from falling 3 it goes
     * 2, 1, then 0, landing on the third tick.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, GuillotineBlockEntity self) {
        if (!(level instanceof ServerLevel serverLevel) || self.falling <= 0 || --self.falling > 0) return;
        // The pending values are copied and cleared before any check, so a void or refused landing
        // leaves no target behind for a later tick.
        UUID target = self.pendingTarget;
        UUID order = self.armedOrder;
        boolean unlawful = self.unlawfulIntent;
        Entity actor = self.pendingActor == null ? null : TetherService.find(serverLevel.getServer(), self.pendingActor);
        self.pendingTarget = null;
        self.pendingActor = null;
        self.armedOrder = null;
        self.unlawfulIntent = false;
        // The blade goes down even when the strike turns out void or refused; the next pull raises
        // it.
        level.setBlock(pos, state.setValue(GuillotineBlock.BLADE_DOWN, true), 3);

        BlockPos device = GuillotineBlock.devicePos(pos);
        DetentionRecord record = DetentionService.at(CrimeWorldData.get(serverLevel.getServer()),
                level.dimension().location(), device).orElse(null);
        Entity found = record == null ? null : TetherService.find(serverLevel.getServer(), record.subject());
        // The blade falls on an empty or changed pillory: the strike is void.
        if (!(found instanceof LivingEntity occupant) || !occupant.getUUID().equals(target)
                || record.occupantGeneration() != self.pendingGeneration) {
            tell(actor, device, Component.translatable("mcacrime.device.guillotine.void"));
            return;
        }
        DeviceActions.Outcome outcome;
        if (unlawful) {
            // If unlawful strikes are disallowed by the time the blade lands, it returns with the
            // blade down and no message.
            if (!DeviceActions.unlawfulAllowed()) return;
            outcome = DeviceActions.strike(serverLevel, occupant, actor, false, null, "guillotine");
        } else {
            // Re-checks everything at landing: config and feature, the occupant alive and still
            // condemned, the pending order for the target, and that it matches the armed order,
            // actor, device, record and generation.
            ExecutionAuthorization.StrikeVerdict verdict = ExecutionAuthorization.strikeVerdict(
                    enabled() && ExecutionAuthorization.featureEnabled(), occupant.isAlive(),
                    ExecutionAuthorization.condemned(serverLevel.getServer(), target),
                    ExecutionAuthorization.pending(target, level.getGameTime()).orElse(null),
                    order, target, actor == null ? null : actor.getUUID(),
                    level.dimension().location(), device,
                    record.subject(), record.id(), record.occupantGeneration());
            if (verdict != ExecutionAuthorization.StrikeVerdict.STRIKE) {
                // The verdict name is lower-cased with Locale.ROOT so the translation key does not
                // change with the server's default locale.
                tell(actor, device, Component.translatable("mcacrime.device.guillotine.order_void",
                        Component.translatable("mcacrime.device.guillotine.verdict." + verdict.name().toLowerCase(Locale.ROOT))));
                return;
            }
            outcome = DeviceActions.strike(serverLevel, occupant, actor, true, order, "guillotine");
            if (outcome != DeviceActions.Outcome.KILLED) {
                tell(actor, device, Component.translatable("mcacrime.device.execution.survived", occupant.getDisplayName()));
            }
        }
        // Reads the state again because the state from the tick arguments lacks the BLADE_DOWN set
        // above; BLOODY is set only on a kill.
        if (outcome == DeviceActions.Outcome.KILLED) {
            level.setBlock(pos, level.getBlockState(pos).setValue(GuillotineBlock.BLOODY, true), 3);
        }
    }

    private static void tell(@Nullable Entity actor, BlockPos device, Component message) {
        // Only an online ServerPlayer hears; a missing or non-player actor gets no message.
        if (actor instanceof ServerPlayer player) DeviceFeedback.say(player, device, message);
    }

    /** The guillotine counts as enabled while the config is not loaded yet. */
    static boolean enabled() {
        try {
            return McaCrimeConfig.COMMON.guillotineEnabled.get();
        } catch (IllegalStateException notLoaded) {
            return true;
        }
    }
}
