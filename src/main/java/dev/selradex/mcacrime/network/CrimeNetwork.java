/*
 * The mod's network hub. register() is the mod-bus listener that registers every payload with its
 * codec and the handler of the receiving end, and the older-style messages on CHANNEL; the send
 * helpers below are what the rest of the mod calls. Client-side handlers only touch client caches
 * or go through CrimeClientHandlers, so a dedicated server never loads a screen class. onLogin
 * sends a joining player the server rules and the weapon policy, so the client knows them before any
 * policy change; broadcastServerRules sends both again to everyone.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.client.ClientCaseData;
import dev.selradex.mcacrime.client.ClientChallengeData;
import dev.selradex.mcacrime.client.ClientFriskData;
import dev.selradex.mcacrime.client.ClientGuardData;
import dev.selradex.mcacrime.client.ClientPhysicalRestraintData;
import dev.selradex.mcacrime.client.ClientSelfData;
import dev.selradex.mcacrime.client.ClientVillageSecurityData;
import dev.selradex.mcacrime.client.ClientWeaponPolicy;
import dev.selradex.mcacrime.client.CrimeClientHandlers;
import dev.selradex.mcacrime.item.weapon.WeaponPolicySnapshot;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers the mod's payloads and sends them. */
public final class CrimeNetwork {

    private static final String VERSION = "1";

    /** The channel of the older-style messages: the royal decree menu and its actions. */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            McaCrime.id("main"), () -> VERSION, VERSION::equals, VERSION::equals);

    private CrimeNetwork() {
    }

    /** Mod-bus listener: every payload, with the handler of the end that receives it. */
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(VERSION);
        registrar.playToClient(GuardStatusS2CPacket.TYPE, GuardStatusS2CPacket.STREAM_CODEC,
                (msg, ctx) -> ClientGuardData.update(msg));
        registrar.playToClient(ServerRulesS2CPacket.TYPE, ServerRulesS2CPacket.STREAM_CODEC,
                (msg, ctx) -> ServerRulesView.set(msg));
        registrar.playToClient(OpenGuideS2CPacket.TYPE, OpenGuideS2CPacket.STREAM_CODEC,
                (msg, ctx) -> CrimeClientHandlers.onOpenGuide(msg));
        registrar.playToClient(PlayerReportsS2CPacket.TYPE, PlayerReportsS2CPacket.STREAM_CODEC,
                (msg, ctx) -> ClientCaseData.update(msg.reports()));
        registrar.playToClient(ReportMenuS2CPacket.TYPE, ReportMenuS2CPacket.STREAM_CODEC,
                (msg, ctx) -> ClientCaseData.update(msg.choices()));
        registrar.playToClient(PhysicalStateRemoveS2CPacket.TYPE, PhysicalStateRemoveS2CPacket.STREAM_CODEC,
                (msg, ctx) -> ClientPhysicalRestraintData.remove(msg.subject()));
        registrar.playToClient(WeaponPolicyS2CPacket.TYPE, WeaponPolicyS2CPacket.STREAM_CODEC,
                (msg, ctx) -> ClientWeaponPolicy.update(msg.policy()));
        registrar.playToClient(GuardChallengeS2CPacket.TYPE, GuardChallengeS2CPacket.STREAM_CODEC,
                (msg, ctx) -> ClientChallengeData.update(msg));
        registrar.playToClient(VillageSecurityS2CPacket.TYPE, VillageSecurityS2CPacket.STREAM_CODEC,
                (msg, ctx) -> ClientVillageSecurityData.update(msg));
        registrar.playToClient(SelfStatusS2CPacket.TYPE, SelfStatusS2CPacket.STREAM_CODEC,
                (msg, ctx) -> ClientSelfData.update(msg));
        registrar.playToClient(ActionMenuS2CPacket.TYPE, ActionMenuS2CPacket.STREAM_CODEC,
                (msg, ctx) -> CrimeClientHandlers.onActionMenu(msg));
        registrar.playToClient(FriskStateS2CPacket.TYPE, FriskStateS2CPacket.STREAM_CODEC,
                (msg, ctx) -> ClientFriskData.update(msg.sessionId(), msg.kind(), msg.revisions()));
        registrar.playToServer(RequestPlayerReportsC2SPacket.TYPE, RequestPlayerReportsC2SPacket.STREAM_CODEC,
                RequestPlayerReportsC2SPacket::handle);
        registrar.playToServer(SubmitPlayerReportC2SPacket.TYPE, SubmitPlayerReportC2SPacket.STREAM_CODEC,
                SubmitPlayerReportC2SPacket::handle);
        registrar.playToServer(GuardChallengeDisplayedC2SPacket.TYPE, GuardChallengeDisplayedC2SPacket.STREAM_CODEC,
                GuardChallengeDisplayedC2SPacket::handle);
        registrar.playToServer(FriskTransferC2SPacket.TYPE, FriskTransferC2SPacket.STREAM_CODEC,
                FriskTransferC2SPacket::handle);
        registrar.playToServer(RequestActionMenuC2SPacket.TYPE, RequestActionMenuC2SPacket.STREAM_CODEC,
                RequestActionMenuC2SPacket::handle);
        registrar.playToServer(StartActionC2SPacket.TYPE, StartActionC2SPacket.STREAM_CODEC,
                StartActionC2SPacket::handle);
        CHANNEL.registerMessage(0, DecreeMenuS2CPacket.class, DecreeMenuS2CPacket::encode,
                DecreeMenuS2CPacket::decode, DecreeMenuS2CPacket::handle);
        CHANNEL.registerMessage(1, DecreeActionC2SPacket.class, DecreeActionC2SPacket::encode,
                DecreeActionC2SPacket::decode, DecreeActionC2SPacket::handle);
    }

    /** Game-bus listener: a joining player learns the server rules and the weapon policy. */
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            sendToPlayer(player, ServerRulesS2CPacket.of(player.getServer()));
            sendToPlayer(player, new WeaponPolicyS2CPacket(WeaponPolicySnapshot.configured()));
        }
    }

    /** Client side: a payload, or an older-style message of {@link #CHANNEL}, to the server. */
    public static void sendToServer(Object message) {
        if (message instanceof CustomPacketPayload payload) {
            PacketDistributor.sendToServer(payload);
        } else {
            CHANNEL.sendToServer(message);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    public static void sendGuardStatus(ServerPlayer player, GuardStatusS2CPacket packet) {
        sendToPlayer(player, packet);
    }

    public static void sendPlayerReports(ServerPlayer player, PlayerReportsS2CPacket packet) {
        sendToPlayer(player, packet);
    }

    /** Opens the field guide on the player's screen; an empty id opens the contents. */
    public static void openGuide(ServerPlayer player, String chapterId) {
        sendToPlayer(player, new OpenGuideS2CPacket(chapterId));
    }

    /** The current rules and weapon policy, to every player. */
    public static void broadcastServerRules(MinecraftServer server) {
        PacketDistributor.sendToAllPlayers(ServerRulesS2CPacket.of(server));
        PacketDistributor.sendToAllPlayers(new WeaponPolicyS2CPacket(WeaponPolicySnapshot.configured()));
    }

    /** The player's jail standing, read afresh. */
    public static void sendSelfStatus(ServerPlayer player) {
        sendToPlayer(player, SelfStatusS2CPacket.of(player));
    }
}
