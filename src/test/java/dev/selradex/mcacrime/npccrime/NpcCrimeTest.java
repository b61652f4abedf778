/*
 * Serious NPC crime as an operator meets it: /npccrime status, profile and stop, a villager thief
 * robbing a neighbour on the server tick, a lawful frisk recovering the haul once whichever row is
 * taken, escrowed goods handed back to a villager owner behind sixteen whose pockets are full, and
 * the store's daily casualty count at its cap.
 */
package dev.selradex.mcacrime.npccrime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.frisk.FriskRefusal;
import dev.selradex.mcacrime.frisk.FriskSession;
import dev.selradex.mcacrime.frisk.FriskingService;
import dev.selradex.mcacrime.frisk.SeizureKind;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.PropertyLot;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.server.world.data.Building;
import net.conczin.mca.server.world.data.Village;
import net.conczin.mca.server.world.data.VillageManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test gets a fresh session, an operator Op joined with 3, and village 7 Elmwick (box
 * -40..40) with one house; villagers made by villager() are added as its residents.
 */
class NpcCrimeTest {

    private GameSession game;
    private ServerPlayer op;
    private Village village;

    @BeforeEach
    void start() throws Exception {
        game = new GameSession();
        op = game.join("Op", 3);
        village = new Village(7, "Elmwick", BlockPos.ZERO, new BlockPos(-40, -10, -40), new BlockPos(40, 40, 40));
        village.addBuilding(new Building("house", new BlockPos(10, 0, 10), new BlockPos(14, 4, 14)));
        VillageManager.get(op.serverLevel()).add(village);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    @Test
    void operatorCommandsReportAndSetProfiles() {
        VillagerEntityMCA villager = villager(3, 0);
        // A villager has been spawned, yet the profile count is 0: spawning alone assigns no
        // archetype.
        assertEquals(List.of("[Op] Serious NPC crime: true, 0 live episode(s), 0 profile(s), village geometry: true"),
                game.run(op, "/npccrime status"));
        // An unknown archetype is refused with a line starting with "!", and so is a target that
        // resolves to a player instead of an MCA villager.
        assertEquals("[Op] ! No crime archetype named 'sneaky'.",
                game.run(op, "/npccrime profile " + villager.getUUID() + " sneaky").get(0));
        assertEquals("[Op] ! That is not an MCA villager.", game.run(op, "/npccrime profile Op violent").get(0));
        // The UUID of an MCA villager with a known archetype is accepted, and status then counts
        // one profile.
        assertTrue(game.run(op, "/npccrime profile " + villager.getUUID() + " violent").get(0).endsWith("is now crime archetype violent."));
        assertTrue(game.run(op, "/npccrime status").get(0).contains("1 profile(s)"));
        // The stop command matches episodes by id prefix, so "abc" is reported as starting no live
        // episode.
        assertEquals(List.of("[Op] ! No live NPC crime episode starts with abc."), game.run(op, "/npccrime stop abc"));
        ServerPlayer plain = game.join("Alex", 0);
        // Alex, joined with 0, gets a refusal line where Op got the status report.
        assertTrue(game.run(plain, "/npccrime status").get(0).contains("!"));
    }

    @Test
    void aVillagerThiefRobsANeighbourAndFlees() {
        VillagerEntityMCA thief = villager(0, 0);
        // The victim stands 4 blocks from the thief, and both are residents of Elmwick.
        VillagerEntityMCA victim = villager(4, 0);
        victim.getInventory().setItem(0, new ItemStack(Items.PAPER, 3));
        victim.getInventory().setItem(1, new ItemStack(Items.EMERALD, 5));
        game.run(op, "/npccrime profile " + thief.getUUID() + " opportunist");
        runThefts();
        // The emeralds are the valuable slot, so they move and the paper stays.
        assertTrue(victim.getInventory().getItem(1).isEmpty());
        // The 3 paper stay in slot 0, while all 5 emeralds arrive in the thief's first slot.
        assertEquals(3, victim.getInventory().getItem(0).getCount());
        assertEquals(5, thief.getInventory().getItem(0).getCount());
        CrimeWorldData data = CrimeWorldData.get(game.server);
        // The theft leaves two records: stolen goods owned by the victim, and a crime record
        // against the thief.
        assertEquals(victim.getUUID(), data.stolenGoodsByThief(thief.getUUID()).iterator().next().owner());
        assertTrue(data.recordsForOffender(thief.getUUID()).iterator().hasNext());
        List<String> status = game.run(op, "/npccrime status");
        assertTrue(status.get(1).contains(" theft fleeing "), status.toString());
        // The episode id is the first 8 characters after the "[Op]  " prefix (two spaces); stop
        // accepts that prefix.
        String episode = status.get(1).substring("[Op]  ".length(), "[Op]  ".length() + 8);
        assertEquals("[Op] Stopped NPC crime episode " + episode + ".", game.run(op, "/npccrime stop " + episode).get(0));
        // Stopping drops the live count back to 0.
        assertTrue(game.run(op, "/npccrime status").get(0).contains(" 0 live episode(s)"));
    }

    @Test
    void aLawfulFriskRecoversStolenGoodsOnceWhicheverRowIsTaken() {
        VillagerEntityMCA thief = villager(0, 0);
        VillagerEntityMCA victim = villager(4, 0);
        victim.getInventory().setItem(0, new ItemStack(Items.EMERALD, 9));
        game.run(op, "/npccrime profile " + thief.getUUID() + " opportunist");
        runThefts();
        // Op is moved to 1 block from the thief before the frisk opens.
        op.teleportTo(op.serverLevel(), thief.getX() + 1, thief.getY(), thief.getZ(), 0, 0);
        FriskSession frisk = FriskingService.open(op, thief, SeizureKind.LAWFUL_SEARCH);
        // The stolen row, after the eight pockets, takes from the pockets too, and the pocket takes as the record.
        assertEquals(FriskRefusal.NONE, take(frisk, 8, 4));
        // The thief held all 9 emeralds, so taking 4 through the stolen row leaves 9 - 4 = 5 in
        // the pocket.
        assertEquals(5, thief.getInventory().getItem(0).getCount());
        assertEquals(FriskRefusal.NONE, take(frisk, 0, 5));
        // Once 4 + 5 = 9 have been taken, another take from the stolen row is refused even with
        // the current revision, so the haul cannot be taken twice.
        assertEquals(FriskRefusal.SLOT_CHANGED, take(frisk, 8, 5));
        for (int i = 0; i < 200; i++) ModLoader.tick(game.server);
        // After 200 ticks (10 seconds) the victim has all 9 back, and neither the thief's pocket
        // nor the officer's first slot keeps them.
        assertEquals(9, victim.getInventory().getItem(0).getCount());
        assertTrue(thief.getInventory().getItem(0).isEmpty() && op.getInventory().items.get(0).isEmpty());
    }

    /** Ticks 20 seconds with theft the only crime, so the director cannot hand the victim a violent archetype of its own. */
    private void runThefts() {
        McaCrimeConfig.COMMON.npcCrimeViolence.set(false);
        McaCrimeConfig.COMMON.npcCrimeKidnapping.set(false);
        // At 20 ticks a second, 400 ticks is the 20 seconds the javadoc states.
        for (int i = 0; i < 400; i++) ModLoader.tick(game.server);
        McaCrimeConfig.COMMON.npcCrimeViolence.set(true);
        McaCrimeConfig.COMMON.npcCrimeKidnapping.set(true);
    }

    private FriskRefusal take(FriskSession frisk, int slot, int amount) {
        // The revision is read from the session at the moment of the call, so a refusal here is
        // not caused by a stale revision supplied by the test.
        return FriskingService.transfer(op, frisk.id(), slot, frisk.revision(slot), amount).refusal();
    }

    @Test
    void escrowedGoodsGoBackToTheirVillagerOwner() {
        // Sixteen owners ahead of it, whose pockets are full, fill a whole pass; the next pass goes
        // on past them.
        List<VillagerEntityMCA> owners = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            // These sixteen owners are neither positioned nor made residents; what matters is that
            // every inventory slot holds 64 paper, so nothing can be handed to them.
            VillagerEntityMCA full = VillagerEntityMCA.TYPE.create(op.serverLevel());
            op.serverLevel().addFreshEntity(full);
            for (int slot = 0; slot < full.getInventory().getContainerSize(); slot++) {
                full.getInventory().setItem(slot, new ItemStack(Items.PAPER, 64));
            }
            owners.add(full);
        }
        // The real owner is added last, so it comes after all sixteen full owners.
        VillagerEntityMCA owner = villager(2, 0);
        owners.add(owner);
        CrimeWorldData data = CrimeWorldData.get(game.server);
        for (VillagerEntityMCA each : owners) {
            // Every owner gets its own lot of 4 emeralds, each with fresh random ids.
            data.putPropertyLot(PropertyLot.ofStack(game.server.registryAccess(), UUID.randomUUID(), each.getUUID(),
                    new ItemStack(Items.EMERALD, 4), UUID.randomUUID(), 0L));
        }
        for (int i = 0; i < 400; i++) ModLoader.tick(game.server);
        // After 400 ticks the owner's first slot holds the 4 emeralds, and its escrow is empty.
        assertEquals(4, owner.getInventory().getItem(0).getCount());
        assertTrue(data.propertyEscrowFor(owner.getUUID()).isEmpty());
    }

    @Test
    void casualtyCountAtTheCapKeepsCountingItsOwnDay() {
        // The store is built with a supplier that always answers true and a callback that does
        // nothing.
        NpcCrimeStore store = new NpcCrimeStore(() -> true, () -> { });
        // This fills the store's cooldown cap with distinct keys v0, v1, … for day 1.
        for (int i = 0; i < NpcCrimeStore.MAX_COOLDOWNS; i++) store.noteCasualty("v" + i, 1L);
        store.noteCasualty("v0", 1L);
        // Even at the cap, the repeat for v0 is counted on the same day (1 + 1 = 2), and v1 keeps
        // its single casualty.
        assertEquals(2, store.casualties("v0", 1L));
        assertEquals(1, store.casualties("v1", 1L));
    }

    private VillagerEntityMCA villager(double x, double z) {
        VillagerEntityMCA villager = VillagerEntityMCA.TYPE.create(op.serverLevel());
        // The villager is placed at y 0 and at the given x and z, inside Elmwick's -40..40 box,
        // and added as a resident so the village knows it.
        villager.setPos(x, 0, z);
        op.serverLevel().addFreshEntity(villager);
        village.addResident(villager);
        return villager;
    }
}
