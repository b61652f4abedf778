/*
 * Connects server events to the guard service. Each server tick drives GuardService.tick, and
 * login, respawn and dimension changes resend guard state to the player. Logout ends an officer's
 * duty when the config says so, login pays out pending rewards, death is passed on, and a crime by
 * an active officer ends the commission. Writes happen only when ServerMutationGate allows them
 * for that server; syncing and ticking are not gated here.
 */
package dev.selradex.mcacrime.guard;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.api.event.CrimeCommittedEvent;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Guard lifecycle wiring: ticking, login and logout, syncing, officer death and crimes
 * committed by officers.
 */
@EventBusSubscriber(modid = "mcacrime")
public final class GuardEvents {
    /** Crime types in the mcacrime namespace that revoke a commission rather than suspend it. */
    static final Set<String> REVOKING = Set.of(
            "kill_villager", "kill_guard", "murder_player", "mugging_murder", "kidnap");

    private GuardEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        var server = event.getServer();
        if (server != null) {
            GuardService.tick(server);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Non-server players, and configs that keep duty through logout, exit early.
        if (!(event.getEntity() instanceof ServerPlayer player) || !dutyEndsOnLogout()) {
            return;
        }
        GuardStore store = GuardService.store(player.getServer());
        GuardCommission commission = store == null ? null : store.commission(player.getUUID());
        // Only an on-duty officer is touched, and only while writes are allowed.
        if (commission == null || !commission.onDuty() || !ServerMutationGate.allows(player.getServer())) {
            return;
        }
        // The current task is abandoned before duty is cleared in the store.
        GuardService.abandonTask(player.getServer(), player.getUUID(), true);
        // The commission survives; only the duty ends.
        store.put(commission.duty(false));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Rewards are collected only while the mutation gate allows writes.
        if (ServerMutationGate.allows(player.getServer())) {
            GuardStore store = GuardService.store(player.getServer());
            // collect runs only when the store lists rewards for this player.
            if (store != null && !store.rewardsFor(player.getUUID()).isEmpty()) {
                GuardService.collect(player);
            }
        }
        // Sync runs on every login, whether or not rewards were collected.
        GuardService.syncTo(player);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            GuardService.syncTo(player);
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            GuardService.syncTo(player);
        }
    }

    @SubscribeEvent
    public static void onOfficerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            GuardService.onOfficerDeath(player);
        }
    }

    @SubscribeEvent
    public static void onCrime(CrimeCommittedEvent event) {
        ServerPlayer offender = event.getPlayer();
        MinecraftServer server = offender == null ? null : offender.getServer();
        GuardStore store = GuardService.store(server);
        GuardCommission commission = store == null ? null : store.commission(offender.getUUID());
        if (commission == null || !commission.active() || !ServerMutationGate.allows(server)) {
            return;
        }
        ResourceLocation type = event.getCrimeType();
        // Only crimes in the mcacrime namespace can revoke. For example, mcacrime:kidnap revokes,
        // while othermod:kidnap, any other crime or a null type suspends.
        boolean revoke = type != null && "mcacrime".equals(type.getNamespace())
                && REVOKING.contains(type.getPath());
        GuardService.end(server, commission,
                revoke ? GuardCommission.Status.REVOKED : GuardCommission.Status.SUSPENDED,
                revoke ? "mcacrime.guard.reason.revoked_crime" : "mcacrime.guard.reason.suspended_crime");
    }

    static boolean dutyEndsOnLogout() {
        // If the config cannot be read yet, duty ends on logout by default.
        try {
            return McaCrimeConfig.COMMON.guardDutyEndsOnLogout.get();
        } catch (IllegalStateException configUnavailable) {
            return true; // config not loaded yet
        }
    }

    /** Count of active commissions. */
    public static long activeCommissions(MinecraftServer server) {
        // Counts every commission in the world's guard store, across all villages and dimensions.
        return CrimeWorldData.get(server).store(GuardStore.class).commissions().stream()
                .filter(GuardCommission::active).count();
    }
}
