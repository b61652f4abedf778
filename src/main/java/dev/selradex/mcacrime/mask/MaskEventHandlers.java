/*
 * Applies pending masked heat when a player takes a mask off their head in view of a witness. The
 * handler runs on every equipment change and exits through a chain of guards, cheapest first,
 * before calling WitnessChecker.resolve and, on a positive result, CrimeState.flushDeferredHeat.
 */
package dev.selradex.mcacrime.mask;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.crime.type.CrimeAwareness;
import dev.selradex.mcacrime.detect.WitnessChecker;
import dev.selradex.mcacrime.engine.CrimeState;
import dev.selradex.mcacrime.state.CrimeAttachments;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;

/**
 * Mask hooks. When a player takes a mask off while deferred masked heat is
 * still pending, any witness nearby sees the unmasked offender and the
 * deferred heat is applied.
 */
@EventBusSubscriber(modid = "mcacrime")
public final class MaskEventHandlers {
    private MaskEventHandlers() {
    }

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        // The event fires for every slot and every living entity, so other slots and non-players
        // are dropped first.
        if (event.getSlot() != EquipmentSlot.HEAD) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        McaCrimeConfig.Common cfg = McaCrimeConfig.COMMON;
        if (!cfg.maskEnabled.get() || !cfg.maskDefersHeat.get()) {
            return;
        }
        // Only a mask genuinely coming off counts; a swap to another mask,
        // or any equip that never involved one, is ignored.
        if (!Masks.isMask(event.getFrom()) || Masks.isMask(event.getTo())) {
            return;
        }
        if (player.isSpectator() || !player.isAlive()) {
            return;
        }
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        // Cheap guard before the witness scan: nothing queued means nothing to flush.
        if (CrimeAttachments.get(player).getPendingMaskedHeat().isEmpty()) {
            return;
        }
        double radius = cfg.maskRemovalWitnessRadius.get();
        // A radius of zero or below turns the removal check off, leaving the pending heat queued.
        if (radius <= 0.0) {
            return;
        }

        // Any witness within the removal radius flushes the deferred heat.
        CrimeAwareness awareness = new CrimeAwareness(radius, 0.0, 0.6, false, 16);
        // Only the radius comes from config; the other awareness arguments are fixed. Without a
        // witness the heat stays pending for a later removal.
        if (WitnessChecker.resolve(level, player, null, awareness).witnessed()) {
            CrimeState.flushDeferredHeat(player);
        }
    }
}
