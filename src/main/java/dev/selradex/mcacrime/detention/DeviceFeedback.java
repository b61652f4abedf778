/*
 * Sends device messages to the player's action bar and drops a message when the same text for the
 * same device was already shown within 40 ticks. The last shown message is kept per player UUID
 * until forget or clearAll removes it. refusal turns an ExecutionAuthorization refusal into a
 * translatable message for the occupant.
 */
package dev.selradex.mcacrime.detention;

import dev.selradex.mcacrime.McaCrimeConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public final class DeviceFeedback {

    public static final long REPEAT_TICKS = 40L;

    private DeviceFeedback() {}

    private record Last(BlockPos device, String text, long at) {}

    private static final Map<UUID, Last> LAST = new ConcurrentHashMap<>();

    public static void say(@Nullable ServerPlayer player, @Nullable BlockPos device, Component message) {
        if (player == null || message == null) return;
        // A missing device is stored as BlockPos.ZERO, so messages with no device still suppress
        // one another.
        BlockPos at = device == null ? BlockPos.ZERO : device.immutable();
        long now = player.level().getGameTime();
        String text = message.getString();
        Last last = LAST.get(player.getUUID());
        // With no earlier entry, nulls are passed and repeat returns false, so the message is
        // shown.
        if (repeat(last == null ? null : last.device, last == null ? null : last.text,
                last == null ? Long.MIN_VALUE : last.at, at, text, now)) {
            return;
        }
        // Only messages that are shown get recorded, so suppressed repeats do not extend the
        // window. If a message is shown at 100, a repeat at 120 is dropped, and one at 140 is
        // shown because 140 − 100 is not below 40.
        LAST.put(player.getUUID(), new Last(at, text, now));
        player.displayClientMessage(message, true);
    }

    public static void say(@Nullable Player player, @Nullable BlockPos device, Component message) {
        if (player instanceof ServerPlayer serverPlayer) say(serverPlayer, device, message);
    }

    public static boolean repeat(@Nullable BlockPos lastDevice, @Nullable String lastText, long lastAt,
                                 BlockPos device, String text, long now) {
        // The now >= lastAt check lets a message through when game time has gone back below the
        // stored tick.
        return lastDevice != null && lastDevice.equals(device) && text.equals(lastText)
                && now - lastAt < REPEAT_TICKS && now >= lastAt;
    }

    public static void forget(@Nullable UUID player) {
        if (player != null) LAST.remove(player);
    }

    public static void clearAll() {
        LAST.clear();
    }

    public static Component refusal(@Nullable ExecutionAuthorization.Refusal refusal, LivingEntity occupant) {
        Component name = occupant.getDisplayName();
        // Without a refusal value the reply is the no-order message.
        if (refusal == null) {
            return Component.translatable("mcacrime.execution.refused.no_order");
        }
        return switch (refusal) {
            // Uses the general message for players, and for NPCs when NPC offenders are eligible.
            // Other NPCs get the npc variant.
            case NOT_CONDEMNED -> occupant instanceof Player || npcOffendersEligible()
                    ? Component.translatable("mcacrime.device.guillotine.not_condemned", name)
                    : Component.translatable("mcacrime.device.guillotine.not_condemned.npc", name);
            case ALREADY_ARMED -> Component.translatable("mcacrime.device.guillotine.already_armed", name);
            case FEATURE_DISABLED ->
                    Component.translatable("mcacrime.device.guillotine.capital_disabled", name);
            // The remaining refusals take their key from ExecutionAuthorization.messageKey, with
            // no name argument.
            case ACTOR_NOT_PERMITTED, NO_DEVICE, NO_ACTOR, NONE ->
                    Component.translatable(ExecutionAuthorization.messageKey(refusal));
        };
    }

    private static boolean npcOffendersEligible() {
        try {
            return McaCrimeConfig.COMMON.npcOffendersEligible.get();
        } catch (IllegalStateException | NullPointerException notLoaded) {
            return false;
        }
    }
}
