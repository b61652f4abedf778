/*
 * Lawful execution orders for the capital devices. arm checks the capital switch, the occupant's
 * capital sentence, the device and the actor, then keeps one pending order per target, bound to
 * the actor, the device, the detention record and its occupancy generation, for the order window.
 * strikeVerdict judges the strike against that order; clear and clearAt drop orders. Orders live
 * in memory only: they lapse within the window anyway. Also how long the blade takes to fall.
 */
package dev.selradex.mcacrime.detention;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.guard.GuardService;
import dev.selradex.mcacrime.ledger.CapitalSentenceService;
import dev.selradex.mcacrime.util.CrimeDebug;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Execution orders bound to an occupant and a device.
 */
public final class ExecutionAuthorization {

    /** Ticks from the strike until the blade is down. */
    private static final int BLADE_TICKS = 20;
    /** Ticks an armed order stays open for its strike. */
    private static final int WINDOW_TICKS = 200;

    /** Why an order could not be armed; NONE when it was. */
    public enum Refusal { NOT_CONDEMNED, ALREADY_ARMED, FEATURE_DISABLED, ACTOR_NOT_PERMITTED, NO_DEVICE, NO_ACTOR, NONE }

    /** Why an order was dropped. */
    public enum ClearReason { ATTEMPTED, CARRIED_OUT, DEVICE_DESTROYED, EXPIRED }

    /** The judgement of a strike against the armed order; only STRIKE lets it fall. */
    public enum StrikeVerdict { STRIKE, DISABLED, DEAD, NOT_CONDEMNED, NO_ORDER, WRONG_ORDER, WRONG_TARGET, WRONG_ACTOR, WRONG_DEVICE, WRONG_OCCUPANCY }

    /** An armed order. */
    public record Pending(UUID orderId, UUID target, UUID actor, ResourceLocation dim, BlockPos device,
                          long expiresAt, long occupantGeneration, UUID recordId) {}

    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();
    @Nullable private static volatile Refusal lastRefusal;

    private ExecutionAuthorization() {
    }

    public static int bladeTicks() {
        return BLADE_TICKS;
    }

    public static int windowTicks() {
        return WINDOW_TICKS;
    }

    /** The capital punishment switch; on while the config is not loaded. */
    public static boolean featureEnabled() {
        try {
            return McaCrimeConfig.COMMON.capitalPunishmentEnabled.get();
        } catch (IllegalStateException notLoaded) {
            return true;
        }
    }

    public static boolean condemned(MinecraftServer server, UUID subject) {
        return CapitalSentenceService.condemned(server, subject);
    }

    /**
     * Arms an order against {@code target}. {@code deviceHolds} says the occupant is held in the
     * device; {@code byCommand} marks an order given by command, whose sender was already checked.
     * Otherwise the actor must be an operator or, where guards may execute, an officer on duty.
     * The refusal of a failed arm is read through {@link #lastRefusal()}.
     */
    public static Optional<Pending> arm(MinecraftServer server, UUID target, @Nullable UUID actor, boolean deviceHolds,
                                        boolean byCommand, ResourceLocation dim, BlockPos device, long now,
                                        long occupantGeneration, UUID recordId) {
        Refusal refusal = refusal(server, target, actor, deviceHolds, byCommand, device, now);
        lastRefusal = refusal;
        if (refusal != Refusal.NONE) {
            return Optional.empty();
        }
        Pending order = new Pending(UUID.randomUUID(), target, actor, dim, device.immutable(),
                now + WINDOW_TICKS, occupantGeneration, recordId);
        PENDING.put(target, order);
        CrimeDebug.crime("execution order {} armed against {} at {}", order.orderId(), target, device);
        return Optional.of(order);
    }

    private static Refusal refusal(MinecraftServer server, UUID target, @Nullable UUID actor, boolean deviceHolds,
                                   boolean byCommand, @Nullable BlockPos device, long now) {
        if (!featureEnabled()) return Refusal.FEATURE_DISABLED;
        if (device == null || !deviceHolds) return Refusal.NO_DEVICE;
        if (actor == null) return Refusal.NO_ACTOR;
        if (!condemned(server, target)) return Refusal.NOT_CONDEMNED;
        if (pending(target, now).isPresent()) return Refusal.ALREADY_ARMED;
        if (!byCommand && !permitted(server.getPlayerList().getPlayer(actor))) return Refusal.ACTOR_NOT_PERMITTED;
        return Refusal.NONE;
    }

    private static boolean permitted(@Nullable ServerPlayer actor) {
        if (actor == null) return false;
        if (actor.hasPermissions(3)) return true;
        try {
            return McaCrimeConfig.COMMON.guardMayExecute.get() && GuardService.onDuty(actor) != null;
        } catch (IllegalStateException notLoaded) {
            return false;
        }
    }

    /** The refusal of the last {@link #arm} call. */
    @Nullable
    public static Refusal lastRefusal() {
        return lastRefusal;
    }

    /** The unexpired order against {@code target}. */
    public static Optional<Pending> pending(UUID target, long now) {
        Pending order = target == null ? null : PENDING.get(target);
        return order != null && now <= order.expiresAt() ? Optional.of(order) : Optional.empty();
    }

    /** Judges a strike; every check names the first thing that does not match the armed order. */
    public static StrikeVerdict strikeVerdict(boolean enabled, boolean alive, boolean condemned, @Nullable Pending pending,
                                              @Nullable UUID order, UUID target, @Nullable UUID actor,
                                              ResourceLocation dim, BlockPos device, UUID recordSubject,
                                              UUID recordId, long occupantGeneration) {
        if (!enabled) return StrikeVerdict.DISABLED;
        if (!alive) return StrikeVerdict.DEAD;
        if (!condemned) return StrikeVerdict.NOT_CONDEMNED;
        if (pending == null || order == null) return StrikeVerdict.NO_ORDER;
        if (!pending.orderId().equals(order)) return StrikeVerdict.WRONG_ORDER;
        if (!pending.target().equals(target) || !target.equals(recordSubject)) return StrikeVerdict.WRONG_TARGET;
        if (!pending.actor().equals(actor)) return StrikeVerdict.WRONG_ACTOR;
        if (!pending.dim().equals(dim) || !pending.device().equals(device)) return StrikeVerdict.WRONG_DEVICE;
        if (!pending.recordId().equals(recordId) || pending.occupantGeneration() != occupantGeneration) {
            return StrikeVerdict.WRONG_OCCUPANCY;
        }
        return StrikeVerdict.STRIKE;
    }

    public static void clear(UUID target, ClearReason reason) {
        Pending removed = target == null ? null : PENDING.remove(target);
        if (removed != null) {
            CrimeDebug.crime("execution order {} cleared: {}", removed.orderId(), reason);
        }
    }

    /** Drops every order bound to the device. */
    public static void clearAt(ResourceLocation dim, BlockPos device, ClearReason reason) {
        for (Pending order : PENDING.values()) {
            if (order.dim().equals(dim) && order.device().equals(device)) {
                clear(order.target(), reason);
            }
        }
    }

    public static String messageKey(Refusal refusal) {
        return "mcacrime.execution.refused."
                + (refusal == Refusal.FEATURE_DISABLED ? "disabled" : refusal.name().toLowerCase(Locale.ROOT));
    }
}
