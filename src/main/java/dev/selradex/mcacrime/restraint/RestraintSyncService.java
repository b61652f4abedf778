/*
 * Keeps restraint state in step with changes made elsewhere. When another mod reports that a
 * villager changed in a way its body may depend on, the worn restraints are checked against the
 * villager's current rig, and any in a slot it no longer takes come off.
 */
package dev.selradex.mcacrime.restraint;

import dev.selradex.mcacrime.tether.TetherService;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Resyncs restraint state after outside changes. */
public final class RestraintSyncService {

    private RestraintSyncService() {
    }

    public static void rigMayHaveChanged(UUID villager) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null && TetherService.find(server, villager) instanceof LivingEntity subject) {
            RestraintService.refit(subject);
        }
    }
}
