/*
 * A frisk as the searcher works it from the frisking screen: each slot click is a take request
 * that moves items once, a stale or overdrawn request is refused, and closing the menu ends the
 * frisk; a player who holds a villager thief frisks it from the action menu behind the Crime button
 * of the villager's screen and, as its owner, takes back what was stolen.
 */
package dev.selradex.mcacrime.frisk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.captivity.CaptureCommitResult;
import dev.selradex.mcacrime.captivity.CustodyService;
import dev.selradex.mcacrime.client.ClientFriskData;
import dev.selradex.mcacrime.client.screen.FriskingScreen;
import dev.selradex.mcacrime.menu.FriskingMenu;
import dev.selradex.mcacrime.network.CrimeNetwork;
import dev.selradex.mcacrime.network.FriskTransferC2SPacket;
import dev.selradex.mcacrime.network.RequestActionMenuC2SPacket;
import dev.selradex.mcacrime.restraint.AppliedRestraint;
import dev.selradex.mcacrime.restraint.RestraintDefinitions;
import dev.selradex.mcacrime.restraint.RestraintService;
import dev.selradex.mcacrime.restraint.RestraintSlot;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.StolenGoodsRecord;

import java.util.List;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FriskTest {

    private GameSession game;
    private ServerPlayer bob;
    private ServerPlayer alex;

    @BeforeEach
    void start() throws Exception {
        game = new GameSession();
        bob = game.join("Bob", 0);
        alex = game.join("Alex", 0);
        bob.teleportTo(alex.serverLevel(), alex.getX() + 2, alex.getY(), alex.getZ(), 0, 0);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    /** A take request for {@code amount} items of a slot, made against the slot's {@code revision}. */
    private List<String> take(long session, int slot, int revision, int amount) {
        int from = game.lines.size();
        CrimeNetwork.sendToServer(new FriskTransferC2SPacket(session, slot, revision, amount));
        return List.copyOf(game.lines.subList(from, game.lines.size()));
    }

    /** A click on a slot as the frisking screen sends it: with the frisk and revision its client was told. */
    private List<String> click(int slot, int amount) {
        return take(ClientFriskData.sessionId(), slot, ClientFriskData.revision(slot), amount);
    }

    @Test
    void eachTakeMovesItemsOnceUntilTheMenuCloses() {
        bob.getInventory().items.set(0, new ItemStack(Items.EMERALD, 5));
        FriskSession session = FriskingService.open(alex, bob, SeizureKind.CRIMINAL_SEIZURE);
        FriskingMenu menu = (FriskingMenu) alex.containerMenu;
        assertEquals(41, menu.slotCount());
        assertEquals(5, menu.slots.get(0).getItem().getCount());
        assertEquals(session.id(), ClientFriskData.sessionId());

        assertEquals(List.of("[Alex action bar] Taken."), click(0, 2));
        assertEquals(3, bob.getInventory().items.get(0).getCount());
        assertEquals(2, alex.getInventory().items.get(0).getCount());
        // A click made before that take, and one asking more than the slot holds, are refused.
        assertEquals(List.of("[Alex action bar] That has changed; look again."), take(session.id(), 0, 0, 2));
        assertEquals(List.of("[Alex action bar] That has changed; look again."), click(0, 4));
        assertEquals(List.of("[Alex action bar] Taken."), click(0, 3));
        assertTrue(bob.getInventory().items.get(0).isEmpty());
        alex.closeContainer();
        bob.getInventory().items.set(1, new ItemStack(Items.EMERALD, 1));
        assertEquals(List.of("[Alex action bar] The search is over."), click(1, 1));
    }

    @Test
    void aCaptorFrisksTheHeldThiefFromItsMenuAndTakesBackWhatWasStolen() {
        VillagerEntityMCA thief = VillagerEntityMCA.TYPE.create(alex.serverLevel());
        thief.setPos(alex.getX() + 2, alex.getY(), alex.getZ());
        alex.serverLevel().addFreshEntity(thief);
        thief.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 3));
        CrimeWorldData data = CrimeWorldData.get(game.server);
        data.putStolenGoods(new StolenGoodsRecord(UUID.randomUUID(), thief.getUUID(), alex.getUUID(),
                (CompoundTag) new ItemStack(Items.DIAMOND, 3).save(alex.registryAccess()), 0L, 0L, "",
                StolenGoodsRecord.Custody.INVENTORY));
        // Only a thief Alex holds can be frisked; Alex binds and takes it, without the law.
        CrimeNetwork.sendToServer(new RequestActionMenuC2SPacket(thief.getUUID()));
        assertFalse(Minecraft.getInstance().screen.standInClick("Frisk"));
        RestraintService.applySystemIssued(thief, RestraintDefinitions.DUCK_TAPE_LEGS, RestraintSlot.LEGS,
                AppliedRestraint.ApplicationContext.UNLAWFUL, null);
        assertEquals(CaptureCommitResult.CAPTURED, CustodyService.captureByPlayer(game.server, alex, thief));

        thief.interact(alex, InteractionHand.MAIN_HAND);
        assertTrue(Minecraft.getInstance().screen.standInClick("Crime"));
        assertTrue(Minecraft.getInstance().screen.standInClick("Frisk"));
        assertInstanceOf(FriskingScreen.class, Minecraft.getInstance().screen);
        assertEquals(SeizureKind.CRIMINAL_SEIZURE, ClientFriskData.kind());
        // Even in a robbery the owner takes back their own goods, shown after the villager's eight pockets.
        assertEquals(List.of("[Alex action bar] You took back what was stolen from you."), click(8, 3));
        assertTrue(alex.getInventory().items.get(0).is(Items.DIAMOND));
        assertEquals(3, alex.getInventory().items.get(0).getCount());
        assertTrue(data.stolenGoodsByThief(thief.getUUID()).isEmpty());
    }
}
