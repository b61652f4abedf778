/*
 * Guards and carries out deadly device use. requestUnlawful runs a two-step confirmation: the
 * first call from an actor stores a pending entry keyed by that actor and returns WARNED, and a
 * matching second call within the configured tick window returns CONFIRMED. strike applies a
 * damage source from TetherDamage.hang whose amount is above the target's health plus absorption.
 * Lawful strikes run inside ExecutionScope.strike and then clear the target's
 * ExecutionAuthorization. A kill also hands the target to CustodyTransitionService.
 */
package dev.selradex.mcacrime.detention;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.justice.ExecutionScope;
import dev.selradex.mcacrime.restraint.CustodyTransitionService;
import dev.selradex.mcacrime.tether.TetherDamage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class DeviceActions {

    private DeviceActions() {}

    /**
     * Returns false when the config has not been loaded yet, so unlawful use stays off until it is
     * read.
     */
    public static boolean unlawfulAllowed() {
        try {
            return McaCrimeConfig.COMMON.allowUnlawfulDeviceUse.get();
        } catch (IllegalStateException notLoaded) {
            return false;
        }
    }

    /**
     * Falls back to 60 ticks when the config is not loaded.
     */
    static int confirmTicks() {
        try {
            return McaCrimeConfig.COMMON.unlawfulDeviceConfirmTicks.get();
        } catch (IllegalStateException notLoaded) {
            return 60;
        }
    }

    private record Confirm(ResourceLocation dimension, BlockPos device, UUID occupant, long generation,
                           long until) {}

    /**
     * Holds at most one pending confirmation per actor UUID, so a new warning replaces any earlier
     * one.
     */
    private static final Map<UUID, Confirm> CONFIRMS = new ConcurrentHashMap<>();

    public static Unlawful requestUnlawful(ServerPlayer actor, ResourceLocation dimension, BlockPos device,
                                    UUID occupant, long generation, long now) {
        // An actor can never target themselves.
        if (!unlawfulAllowed() || actor == null || occupant == null || actor.getUUID().equals(occupant)) {
            return Unlawful.DISABLED;
        }
        // The entry is removed before it is checked, so a confirmation is used once. With until =
        // 100 + 60 = 160, a matching call at 150 confirms, while a call at 161 or for a different
        // device warns again and stores until 221.
        Confirm previous = CONFIRMS.remove(actor.getUUID());
        if (previous != null && previous.until() >= now
                && previous.dimension().equals(dimension) && previous.device().equals(device)
                && previous.occupant().equals(occupant) && previous.generation() == generation) {
            return Unlawful.CONFIRMED;
        }
        // Stores an immutable copy of the position so later changes to a mutable BlockPos cannot
        // alter the stored entry.
        CONFIRMS.put(actor.getUUID(),
                new Confirm(dimension, device.immutable(), occupant, generation, now + confirmTicks()));
        return Unlawful.WARNED;
    }

    public static void clear() {
        CONFIRMS.clear();
    }

    public enum Unlawful { DISABLED, WARNED, CONFIRMED }

    public enum Outcome { KILLED, SURVIVED, NO_EFFECT }

    public static Outcome strike(ServerLevel level, LivingEntity target, @Nullable Entity actor,
                                 boolean lawful, @Nullable UUID orderId, String device) {
        DamageSource source = TetherDamage.hang(level, actor);
        if (source == null || target == null || !target.isAlive()) {
            return Outcome.NO_EFFECT;
        }
        // For 20 max health and 4 absorption the amount is 25, one point above everything the
        // target can absorb before any damage reduction.
        float lethal = target.getMaxHealth() + target.getAbsorptionAmount() + 1.0f;
        boolean hurt;
        // On the lawful path the hurt result is whatever ExecutionScope.strike returns for the
        // wrapped hurt call, tagged with the actor, the order and the game time.
        if (lawful) {
            hurt = ExecutionScope.strike(new ExecutionScope.Strike(
                            actor == null ? null : actor.getUUID(), target.getUUID(),
                            source, orderId, device),
                    level.getGameTime(), () -> target.hurt(source, lethal));
        } else {
            hurt = target.hurt(source, lethal);
        }
        // Counts as dead only if the hit was accepted and the target is no longer alive
        // afterwards.
        boolean dead = hurt && !target.isAlive();
        if (!lawful) {
            return dead ? Outcome.KILLED : (hurt ? Outcome.SURVIVED : Outcome.NO_EFFECT);
        }
        // A lawful attempt that does not kill still clears the authorization, marked ATTEMPTED.
        if (!dead) {
            ExecutionAuthorization.clear(target.getUUID(), ExecutionAuthorization.ClearReason.ATTEMPTED);
            return hurt ? Outcome.SURVIVED : Outcome.NO_EFFECT;
        }
        ExecutionAuthorization.clear(target.getUUID(), ExecutionAuthorization.ClearReason.CARRIED_OUT);
        CustodyTransitionService.onExecuted(level.getServer(), target, actor);
        return Outcome.KILLED;
    }
}
