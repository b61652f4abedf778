/*
 * The mod's payloads as players meet them: the rules a client learns at login, after a policy
 * change and after a config change, the guide a command opens, the guard status an appointment
 * pushes, the weapon the villager screen's Crime button asks for, the checks on a villager's action
 * menu request, the decree actions of the older channel, and the request budget and bounded reads
 * that guard every packet.
 */
package dev.selradex.mcacrime.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.client.ClientActionData;
import dev.selradex.mcacrime.client.ClientGuardData;
import dev.selradex.mcacrime.client.screen.FieldGuideScreen;
import dev.selradex.mcacrime.decree.DecreeMenuService;
import dev.selradex.mcacrime.facility.JailProvisioning;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.server.world.data.Village;
import net.conczin.mca.server.world.data.VillageManager;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test starts a fresh GameSession and joins Alex with 3 as the second join argument;
 * NpcCrimeTest shows that a player joined with 3 may run operator commands and one joined with 0
 * may not.
 */
class CrimeNetworkTest {

    private GameSession game;
    private ServerPlayer player;

    @BeforeEach
    void start() throws Exception {
        game = new GameSession();
        // Both client caches are emptied before the join, so the first test's check can only pass
        // if the login itself filled ServerRulesView.
        ClientActionData.clear();
        ServerRulesView.clear();
        player = game.join("Alex", 3);
    }

    @AfterEach
    void stop() {
        // Closing the session after every test keeps its server, ticks and state from leaking into
        // the next test.
        game.close();
    }

    @Test
    void rulesReachTheClientAtLoginAndAfterAPolicyChange() {
        assertTrue(ServerRulesView.available());
        // Clearing the view here means the value read below can only have come from the push that
        // the policy command triggers.
        ServerRulesView.clear();
        game.run(player, "/crime facility policy legacy_temporary");
        // The expected value comes from JailProvisioning.effective rather than a literal, so the
        // test holds whatever name the effective policy resolves to.
        assertEquals(JailProvisioning.effective(game.server).name(), ServerRulesView.value("jail.provisioning").orElseThrow());
    }

    @Test
    void rulesReachTheClientAgainWhenTheConfigReloads() {
        // The config is changed before the reload event is posted, and the finally block puts it
        // back so later tests see the snare enabled; "false" is the Boolean written as text.
        McaCrimeConfig.COMMON.snareEnabled.set(false);
        try {
            // Only a config reload event is posted here, with no command run, so the fresh rules
            // must come from the reload handling.
            ModLoader.modBus.post(new ModConfigEvent.Reloading());
            assertEquals("false", ServerRulesView.value("detention.snare").orElseThrow());
        } finally {
            McaCrimeConfig.COMMON.snareEnabled.set(true);
        }
    }

    @Test
    void guideCommandOpensTheFieldGuide() {
        game.run(player, "/crime guide locks");
        // The screen is checked as soon as the command returns, so the open-guide packet has to be
        // handled within the same call.
        assertInstanceOf(FieldGuideScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void appointmentPushesTheGuardStatus() {
        // Village id 3 spans -20..20 around the origin, and the appoint command below refers to it
        // by that id; the pushed guard data carries its name, Oakdale.
        VillageManager.get(player.serverLevel()).add(new Village(3, "Oakdale", BlockPos.ZERO,
                new BlockPos(-20, -5, -20), new BlockPos(20, 20, 20)));
        game.run(player, "/crime guard appoint Alex 3");
        assertTrue(ClientGuardData.hasCommission());
        assertEquals("Oakdale", ClientGuardData.villageName());
    }

    @Test
    void villagerMenuComesOnlyForANearbyMcaVillager() {
        // Two refusals are set up: a vanilla villager 2 blocks away, and an MCA villager 20 blocks
        // away.
        Villager plain = spawn(EntityType.VILLAGER.create(player.serverLevel()), 2);
        VillagerEntityMCA far = spawn(VillagerEntityMCA.TYPE.create(player.serverLevel()), 20);
        CrimeNetwork.sendToServer(new RequestActionMenuC2SPacket(plain.getUUID()));
        CrimeNetwork.sendToServer(new RequestActionMenuC2SPacket(far.getUUID()));
        // Neither request may produce a menu, so the menu stays empty after both.
        assertTrue(ClientActionData.menu().isEmpty());
        VillagerEntityMCA near = spawn(VillagerEntityMCA.TYPE.create(player.serverLevel()), 2);
        CrimeNetwork.sendToServer(new RequestActionMenuC2SPacket(near.getUUID()));
        // An MCA villager 2 blocks away is answered, and the menu names that villager's UUID as
        // its target.
        assertEquals(near.getUUID(), ClientActionData.menu().orElseThrow().target());
    }

    @Test
    void theCrimeButtonAsksForAWeaponOnlyWhileTheHandIsEmpty() {
        VillagerEntityMCA villager = spawn(VillagerEntityMCA.TYPE.create(player.serverLevel()), 2);
        // Alex's hand is empty at this point, so the screen opened by the interaction shows the
        // prompt.
        villager.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(Minecraft.getInstance().screen.standInText().toString().contains("Draw a weapon"));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // The screen is not reopened, so the prompt has to disappear just because the held item
        // changed.
        assertFalse(Minecraft.getInstance().screen.standInText().toString().contains("Draw a weapon"));
    }

    @Test
    void decreeActionsPastTheBudgetAreDropped() {
        // Six actions a second are answered (each refused: no menu is open); the seventh is dropped
        // without an answer until the window has passed.
        int before = game.lines.size();
        for (int i = 0; i < 7; i++) {
            CrimeNetwork.sendToServer(new DecreeActionC2SPacket(UUID.randomUUID(), UUID.randomUUID(), 1,
                    DecreeMenuService.Op.ISSUE, UUID.randomUUID(), "trespass"));
        }
        // Six lines for seven sends: the seventh produced no reply.
        assertEquals(6, game.lines.size() - before);
        // 20 ticks is one second of server time, which lets the one-second window pass.
        for (int i = 0; i < 20; i++) ModLoader.tick(game.server);
        CrimeNetwork.sendToServer(new DecreeActionC2SPacket(UUID.randomUUID(), UUID.randomUUID(), 1,
                DecreeMenuService.Op.WITHDRAW, UUID.randomUUID(), ""));
        assertEquals(7, game.lines.size() - before);
        // The late reply matches the first one exactly, so the refusal text depends on neither the
        // op nor the random ids.
        assertEquals(game.lines.get(before), game.lines.get(game.lines.size() - 1));
    }

    @Test
    void boundedReadsRefuseOversizedOrUnknownData() {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeVarInt(64).writeVarInt(97);
        // The rules codec has to reject this two-varint input with a DecoderException rather than
        // read past it.
        assertThrows(DecoderException.class, () -> ServerRulesS2CPacket.STREAM_CODEC.decode(buf));
        FriendlyByteBuf names = new FriendlyByteBuf(Unpooled.buffer());
        names.writeUtf("BANISH", 128).writeUtf("minecraft:Bad Id", 256);
        // readEnum gives an empty Optional for a name it cannot map, instead of throwing; it also
        // consumes that string, so the next read starts at the id.
        assertTrue(PacketBounds.readEnum(names, DecreeMenuService.Op.class).isEmpty());
        // An id with an uppercase letter and a space is not a valid resource location, so this
        // read throws.
        assertThrows(DecoderException.class, () -> PacketBounds.readResourceLocation(names));
    }

    /**
     * Places the entity dx blocks along +x from the player at the same y and z, so dx is its exact
     * distance, then adds it to the level and returns it for its UUID.
     */
    private <T extends net.minecraft.world.entity.Entity> T spawn(T entity, double dx) {
        entity.setPos(player.getX() + dx, player.getY(), player.getZ());
        player.serverLevel().addFreshEntity(entity);
        return entity;
    }
}
