/*
 * The mod's entry point. NeoForge constructs it with the mod bus and the mod container; the
 * constructor registers the config and joins every part of the mod to the game: the /crime command
 * tree, the lifecycle hooks and the config reload. Also holds the logger and the id helper used
 * across the mod.
 */
package dev.selradex.mcacrime;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.selradex.mcacrime.action.McaVillagerClicks;
import dev.selradex.mcacrime.block.CrimeBlocks;
import dev.selradex.mcacrime.block.entity.CrimeBlockEntities;
import dev.selradex.mcacrime.client.CrimeClientSetup;
import dev.selradex.mcacrime.command.CrimeHelpCommand;
import dev.selradex.mcacrime.command.DecreeCommand;
import dev.selradex.mcacrime.command.DeviceCommand;
import dev.selradex.mcacrime.command.EvidenceCommand;
import dev.selradex.mcacrime.command.GuardCommand;
import dev.selradex.mcacrime.command.GuideCommand;
import dev.selradex.mcacrime.command.JailFacilityCommand;
import dev.selradex.mcacrime.command.NpcCrimeCommand;
import dev.selradex.mcacrime.compat.CapitalsBridge;
import dev.selradex.mcacrime.compat.ExposureBridge;
import dev.selradex.mcacrime.compat.TownsteadBridge;
import dev.selradex.mcacrime.compat.TownsteadBuildingIndex;
import dev.selradex.mcacrime.decree.DecreeService;
import dev.selradex.mcacrime.decree.ExternalWarrants;
import dev.selradex.mcacrime.detect.CombatExemptions;
import dev.selradex.mcacrime.detect.CrimeDetection;
import dev.selradex.mcacrime.detention.DeviceActions;
import dev.selradex.mcacrime.detention.DeviceFeedback;
import dev.selradex.mcacrime.detention.DeviceLoading;
import dev.selradex.mcacrime.effect.CrimeEffects;
import dev.selradex.mcacrime.engine.CrimeReconciler;
import dev.selradex.mcacrime.enforcement.ActiveIncidentRegistry;
import dev.selradex.mcacrime.enforcement.ArrestStates;
import dev.selradex.mcacrime.entity.CrimeEntities;
import dev.selradex.mcacrime.facility.JailCommissioning;
import dev.selradex.mcacrime.facility.PermanentJailStore;
import dev.selradex.mcacrime.facility.PermanentJails;
import dev.selradex.mcacrime.frisk.FriskingService;
import dev.selradex.mcacrime.integration.IntegrationDispatcher;
import dev.selradex.mcacrime.integration.TownsteadChronicles;
import dev.selradex.mcacrime.item.CrimeItems;
import dev.selradex.mcacrime.jail.JailService;
import dev.selradex.mcacrime.justice.ExecutionScope;
import dev.selradex.mcacrime.locks.ForeignPickHook;
import dev.selradex.mcacrime.locks.LockInteractions;
import dev.selradex.mcacrime.locks.LockTamperingService;
import dev.selradex.mcacrime.memory.VictimMemories;
import dev.selradex.mcacrime.menu.CrimeMenus;
import dev.selradex.mcacrime.mug.npc.MuggingThreats;
import dev.selradex.mcacrime.mug.npc.NpcMuggingService;
import dev.selradex.mcacrime.network.CrimeNetwork;
import dev.selradex.mcacrime.network.RequestBudget;
import dev.selradex.mcacrime.npccrime.NpcCrimeDirector;
import dev.selradex.mcacrime.npccrime.NpcEscrowDelivery;
import dev.selradex.mcacrime.restraint.RestraintViewers;
import dev.selradex.mcacrime.stat.CrimeStats;
import dev.selradex.mcacrime.state.CrimeAttachments;
import dev.selradex.mcacrime.state.CrimeDataComponents;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.tether.TetherService;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MCA: Crime — crime, guards, decrees, jails, restraints, evidence and justice.
 */
@Mod("mcacrime")
public final class McaCrime {

    public static final String MOD_ID = "mcacrime";
    public static final Logger LOGGER = LoggerFactory.getLogger("MCA: Crime");

    public McaCrime(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, McaCrimeConfig.COMMON_SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, McaCrimeConfig.CLIENT_SPEC);
        CrimeBlocks.register(modBus);
        CrimeItems.register(modBus);
        CrimeBlockEntities.register(modBus);
        CrimeMenus.register(modBus);
        CrimeEffects.register(modBus);
        // The entity types are on the older registry API, which takes the older game bus.
        CrimeEntities.register(MinecraftForge.EVENT_BUS);
        if (FMLEnvironment.dist.isClient()) CrimeClientSetup.register(modBus);
        CrimeAttachments.register(modBus);
        CrimeDataComponents.register(modBus);
        CrimeStats.register(modBus);
        modBus.addListener(RegisterPayloadHandlersEvent.class, CrimeNetwork::register);
        modBus.addListener(ModConfigEvent.Reloading.class, event -> configReloaded());
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, McaCrime::registerCommands);
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class, event -> compatStart());
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, event -> CrimeWorldData.get(event.getServer())
                .store(PermanentJailStore.class).initialiseFor(event.getServer().overworld().getGameTime(), 24_000L));
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> serverTick(event.getServer()));
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> login((ServerPlayer) event.getEntity()));
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, CrimeNetwork::onLogin);
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class, event -> logout((ServerPlayer) event.getEntity()));
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, event -> stop(event.getServer()));
        NeoForge.EVENT_BUS.addListener(LivingDamageEvent.Post.class, CrimeDetection::onDamage);
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, CrimeDetection::onDeath);
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.EntityInteractSpecific.class, VictimMemories::onVillagerClick);
    }

    /** A resource id in the mod's namespace. */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    /** {@code /crime} with every subcommand tree. */
    private static void registerCommands(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> crime = Commands.literal("crime")
                .then(CrimeHelpCommand.tree())
                .then(GuideCommand.tree())
                .then(DecreeCommand.tree())
                .then(DeviceCommand.tree())
                .then(EvidenceCommand.tree())
                .then(GuardCommand.tree())
                .then(JailFacilityCommand.attach(Commands.literal("facility")))
                .then(Commands.literal("debug")
                        .then(Commands.literal("capitals").requires(source -> source.hasPermission(2))
                                .executes(DecreeCommand::debugCapitals)));
        event.getDispatcher().register(crime);
        event.getDispatcher().register(NpcCrimeCommand.tree());
    }

    /** A changed config file: every player gets the server rules and the weapon policy again. */
    private static void configReloaded() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) CrimeNetwork.broadcastServerRules(server);
    }

    /** The mod's work of one server tick. */
    private static void serverTick(MinecraftServer server) {
        justiceTick(server);
        TownsteadBuildingIndex.sweep(server.overworld().getGameTime());
        TetherService.tick(server);
        crimeTick(server);
    }

    /** A joining player gets their escrow and their settled jail, arrest and warrant state. */
    private static void login(ServerPlayer player) {
        CrimeReconciler.deliverEscrow(player, player.getServer());
        justiceLogin(player);
    }

    private static void logout(ServerPlayer player) {
        DeviceFeedback.forget(player.getUUID());
        crimeLogout(player);
    }

    /** Drops the in-memory state of the stopping server. */
    private static void stop(MinecraftServer server) {
        justiceStop();
        compatStop();
        custodyStop();
        crimeStop(server);
    }

    /** Jail, decree, detention and facility work of one server tick. */
    private static void justiceTick(MinecraftServer server) {
        int tick = server.getTickCount();
        JailService.tick(server);
        DeviceLoading.tick(server);
        if (tick % 20 == 0) {
            DecreeService.tickNotices(server);
            PermanentJails.tick(server);
        }
        if (tick % 100 == 0) {
            DecreeService.sweep(server);
        }
        if (tick % 200 == 0) {
            JailCommissioning.tick(server);
            PermanentJails.releaseOrphaned(server);
        }
    }

    /** Settles a player's jail, arrest and warrant state at login. */
    private static void justiceLogin(ServerPlayer player) {
        ArrestStates.onLogin(player);
        JailService.onLogin(player);
        ExternalWarrants.onLogin(player);
    }

    /** Binds the other mods MCA: Crime works with: Capitals, Townstead and Exposure. */
    private static void compatStart() {
        CapitalsBridge.bind();
        TownsteadBridge.bind();
        ExposureBridge.init();
    }

    /** Releases the other mods' bindings and the request budgets of the stopping server. */
    private static void compatStop() {
        CapitalsBridge.release();
        TownsteadBridge.release();
        ExposureBridge.release();
        RequestBudget.clear();
    }

    /** Drops the in-memory lock, pick, frisk and restraint-viewer state of the stopping server. */
    private static void custodyStop() {
        LockTamperingService.clear();
        ForeignPickHook.clear();
        LockInteractions.clear();
        FriskingService.clear();
        RestraintViewers.clear();
    }

    /** NPC crime and muggings, escrow delivery to villagers, the integration queue, ended threats and forgiven blows, each tick. */
    private static void crimeTick(MinecraftServer server) {
        NpcCrimeDirector.tick(server);
        NpcMuggingService.tick(server);
        NpcEscrowDelivery.tick(server);
        IntegrationDispatcher.tick(server);
        if (server.getTickCount() % 200 == 0) {
            MuggingThreats.expire(server.overworld().getGameTime(), McaCrimeConfig.COMMON.thiefDefenseGraceTicks.get());
            CrimeDetection.expire(server.overworld().getGameTime());
        }
    }

    /** Ends a leaving player's NPC crime episode and forgets their villager clicks. */
    private static void crimeLogout(ServerPlayer player) {
        NpcCrimeDirector.onLogout(player);
        McaVillagerClicks.forget(player.getUUID());
    }

    /** Drops the in-memory crime, threat, mugging, click and chronicle-claim state of the stopping server. */
    private static void crimeStop(MinecraftServer server) {
        CombatExemptions.clearDecisions();
        CrimeDetection.clear();
        MuggingThreats.clear();
        NpcMuggingService.clear();
        NpcCrimeDirector.reset();
        McaVillagerClicks.clear();
        TownsteadChronicles.releaseUnemittedClaims(server);
    }

    /** Drops the in-memory jail, decree and device state of the stopping server. */
    private static void justiceStop() {
        DecreeService.clearRuntime();
        DeviceActions.clear();
        DeviceFeedback.clearAll();
        DeviceLoading.clear();
        ExecutionScope.clear();
        ActiveIncidentRegistry.clear();
    }
}
