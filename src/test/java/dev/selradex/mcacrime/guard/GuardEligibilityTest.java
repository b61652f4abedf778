/*
 * Who may join the village guard by command: a free player with a clean record is sworn in, while a
 * condemned player and a jailed one are turned away for those reasons. A sworn officer takes the
 * arrest task off the board and hands the suspect they hold to the guard: a player is jailed, a
 * villager put in a free cell. An officer on a recovery task who cuffs the thief and frisks it is
 * paid, and one on a rescue task who cuts another player's captive free is owed a pay that does not
 * fit their inventory until they collect it. An arrest task that runs out before the guard's own
 * sweep is ended by the next look at the board, which frees the captive it held.
 */
package dev.selradex.mcacrime.guard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.block.BunkBlock;
import dev.selradex.mcacrime.block.CrimeBlocks;
import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.captivity.CustodyOwner;
import dev.selradex.mcacrime.captivity.CustodyOwnerType;
import dev.selradex.mcacrime.captivity.CustodyService;
import dev.selradex.mcacrime.crime.type.CrimeIds;
import dev.selradex.mcacrime.enforcement.ArrestService;
import dev.selradex.mcacrime.item.CrimeItems;
import dev.selradex.mcacrime.jail.JailService;
import dev.selradex.mcacrime.ledger.CrimeFlag;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.ledger.Resolution;
import dev.selradex.mcacrime.network.CrimeNetwork;
import dev.selradex.mcacrime.network.RequestActionMenuC2SPacket;
import dev.selradex.mcacrime.restraint.AppliedRestraint;
import dev.selradex.mcacrime.restraint.RestraintDefinitions;
import dev.selradex.mcacrime.restraint.RestraintService;
import dev.selradex.mcacrime.restraint.RestraintSlot;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.StolenGoodsRecord;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.server.world.data.Village;
import net.conczin.mca.server.world.data.VillageManager;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test runs in one village with id 3 called Oakdale, spanning -20 to 20 on x and z, with a
 * guard resident near the origin, on a calcite floor; the guard service is switched on before the
 * session starts and off after it closes.
 */
class GuardEligibilityTest {

    private GameSession game;
    private ServerLevel level;

    @BeforeEach
    void start() throws Exception {
        McaCrimeConfig.COMMON.guardServiceEnabled.set(true);
        game = new GameSession();
        level = game.server.overworld();
        game.floor(new BlockPos(-3, 63, -3), new BlockPos(3, 63, 3), Blocks.CALCITE);
        // The id 3 is the one the community keys in the crime records below name, tying those
        // cases to this village.
        Village village = new Village(3, "Oakdale", BlockPos.ZERO, new BlockPos(-20, 0, -20), new BlockPos(20, 100, 20));
        VillageManager.get(level).add(village);
        VillagerEntityMCA guard = VillagerEntityMCA.TYPE.create(level);
        guard.setProfessionId("mca:guard");
        guard.setPos(2.5, 64, 0.5);
        level.addFreshEntity(guard);
        village.addResident(guard);
    }

    @AfterEach
    void stop() {
        McaCrimeConfig.COMMON.guardServiceEnabled.set(false);
        game.close();
    }

    /**
     * Joins a player with 0 and places them inside the village beside the guard; given a crime
     * type, it files an unresolved case of that type with the player as offender and no victim.
     */
    private ServerPlayer recruit(String name, ResourceLocation crime) {
        ServerPlayer player = game.join(name, 0);
        player.teleportTo(level, 0.5, 64, 0.5, 0, 0);
        if (crime != null) {
            CrimeWorldData.get(game.server).putRecord(new CrimeRecord(UUID.randomUUID(), crime, player.getUUID(), null,
                    0L, Map.of(), null, Resolution.UNRESOLVED, null));
        }
        return player;
    }

    @Test
    void theCondemnedAndTheJailedAreTurnedAway() {
        // Ann has no record, so she is sworn in and given a badge.
        assertEquals(List.of("[Ann] You are sworn in as a guard of Oakdale. Here is your badge."), game.run(recruit("Ann", null), "/crime guard join"));
        assertEquals(List.of("[Cid] ! The condemned cannot join the guard."),
                game.run(recruit("Cid", CrimeIds.KILL_GUARD), "/crime guard join"));
        ServerPlayer thief = recruit("Dan", CrimeIds.THEFT);
        // Dan's theft case is not capital, so it is his jailing after a delivered arrest that
        // turns him away.
        ArrestService.arrest(thief, null, ArrestService.Cause.DELIVERED);
        assertEquals(List.of("[Dan] ! You cannot join the guard while jailed, restrained or under arrest."), game.run(thief, "/crime guard join"));
    }

    /** An officer on an arrest task for the subject's case captures them and hands them to the guard. */
    private void handOver(LivingEntity subject) {
        // Always recruits under the name Ann, so each test calls this at most once.
        ServerPlayer officer = recruit("Ann", null);
        game.run(officer, "/crime guard join");
        game.run(officer, "/crime guard duty on");
        // The case is flagged as caught in the act and keyed to village 3, which is what puts an
        // arrest task for the subject on Ann's board; orElseThrow fails the test if none appears.
        CrimeWorldData.get(game.server).putRecord(new CrimeRecord(UUID.randomUUID(), CrimeIds.THEFT, subject.getUUID(),
                null, 0L, Map.of("flags", CrimeFlag.CAUGHT_IN_ACT.id()),
                new CrimeCommunityKey(level.dimension().location(), 3), Resolution.UNRESOLVED, null));
        GuardTask arrest = GuardService.board(officer).stream()
                .filter(task -> task.kind() == GuardTask.Kind.ARREST).findFirst().orElseThrow();
        game.run(officer, "/crime guard accept " + arrest.shortId());
        // The officer's capture: the subject cuffed and in their lawful custody.
        RestraintService.applySystemIssued(subject, RestraintDefinitions.HANDCUFFS_ARMS, RestraintSlot.ARMS,
                AppliedRestraint.ApplicationContext.LAWFUL, null);
        CustodyService.captureNpcLawful(game.server, subject, CustodyOwner.officer(officer.getUUID()),
                subject.blockPosition(), level.dimension().location());
        game.run(officer, "/crime guard handover");
    }

    @Test
    void aHandedOverPlayerIsJailed() {
        ServerPlayer thief = recruit("Dan", null);
        handOver(thief);
        assertTrue(JailService.isJailed(thief));
        // Custody passes from the officer to the jail rather than being dropped.
        assertEquals(CustodyOwnerType.JAIL, CrimeWorldData.get(game.server).getCustody(thief.getUUID()).getOwner().type());
    }

    @Test
    void aHandedOverVillagerIsPutInAFreeCell() {
        // A bunk facing east, foot at (2, 64, 2) and head at (3, 64, 2), and a cell door give the
        // registered facility a cell to fill.
        BlockState bunk = CrimeBlocks.BUNK.get().defaultBlockState().setValue(BunkBlock.FACING, Direction.EAST);
        level.setBlock(new BlockPos(2, 64, 2), bunk.setValue(BunkBlock.PART, BedPart.FOOT), 18);
        level.setBlock(new BlockPos(3, 64, 2), bunk.setValue(BunkBlock.PART, BedPart.HEAD), 18);
        BlockState door = CrimeBlocks.CELL_DOOR.get().defaultBlockState();
        level.setBlock(new BlockPos(2, 64, 4), door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER), 18);
        level.setBlock(new BlockPos(2, 64, 5), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 18);
        // The facility box runs from (1, 64, 1) to (4, 65, 4), covering both the bunk and the
        // door's lower half.
        game.run(game.join("Warden", 3), "/crime facility register 1 64 1 4 65 4 Block");
        VillagerEntityMCA thief = VillagerEntityMCA.TYPE.create(level);
        thief.setPos(-1.5, 64, -1.5);
        level.addFreshEntity(thief);

        handOver(thief);
        // The villager is moved from outside the box to (2, 64, 3), inside the cell beside the
        // bunk.
        assertEquals(new BlockPos(2, 64, 3), thief.blockPosition());
        assertEquals(CustodyOwnerType.JAIL, CrimeWorldData.get(game.server).getCustody(thief.getUUID()).getOwner().type());
    }

    /** A villager of the village standing near the guard. */
    private VillagerEntityMCA villager(double x) {
        VillagerEntityMCA villager = VillagerEntityMCA.TYPE.create(level);
        villager.setPos(x, 64, 2.5);
        level.addFreshEntity(villager);
        VillageManager.get(level).getVillages().get(0).addResident(villager);
        return villager;
    }

    /** A sworn officer on duty who has taken the board's task of that kind. */
    private ServerPlayer officerOn(GuardTask.Kind kind) {
        ServerPlayer officer = recruit("Ann", null);
        game.run(officer, "/crime guard join");
        game.run(officer, "/crime guard duty on");
        GuardTask task = GuardService.board(officer).stream().filter(t -> t.kind() == kind).findFirst().orElseThrow();
        game.run(officer, "/crime guard accept " + task.shortId());
        return officer;
    }

    @Test
    void anArrestTaskThatRunsOutBeforeTheSweepFreesItsCaptiveWhenTheBoardIsRead() {
        // Task expiry is cut to 1200 ticks so that exactly that many world ticks run it out; the
        // default of 48000 is restored in finally.
        McaCrimeConfig.COMMON.guardTaskExpiryTicks.set(1200L);
        try {
            VillagerEntityMCA thief = villager(-1.5);
            CrimeWorldData.get(game.server).putRecord(new CrimeRecord(UUID.randomUUID(), CrimeIds.THEFT, thief.getUUID(),
                    null, 0L, Map.of("flags", CrimeFlag.CAUGHT_IN_ACT.id()),
                    new CrimeCommunityKey(level.dimension().location(), 3), Resolution.UNRESOLVED, null));
            ServerPlayer officer = officerOn(GuardTask.Kind.ARREST);
            RestraintService.applySystemIssued(thief, RestraintDefinitions.HANDCUFFS_ARMS, RestraintSlot.ARMS,
                    AppliedRestraint.ApplicationContext.LAWFUL, null);
            CustodyService.captureNpcLawful(game.server, thief, CustodyOwner.officer(officer.getUUID()),
                    thief.blockPosition(), level.dimension().location());
            // Only the world's clock moves, so the guard's periodic sweep does not run.
            for (int i = 0; i < 1200; i++) level.tick();
            // Reading the board ends the expired arrest task and drops the officer's custody of
            // the villager, so no custody record remains.
            GuardService.board(officer);
            assertNull(CrimeWorldData.get(game.server).getCustody(thief.getUUID()));
        } finally {
            McaCrimeConfig.COMMON.guardTaskExpiryTicks.set(48000L);
        }
    }

    @Test
    void anOfficerWhoCapturesAndFrisksTheThiefRecoversTheGoodsAndIsPaid() {
        VillagerEntityMCA thief = villager(-1.5);
        // The goods belong to a random owner rather than the officer, and the record carries no
        // item stack.
        CrimeWorldData.get(game.server).putStolenGoods(new StolenGoodsRecord(UUID.randomUUID(), thief.getUUID(),
                UUID.randomUUID(), null, 5L, 0L, "", StolenGoodsRecord.Custody.INVENTORY));
        ServerPlayer officer = officerOn(GuardTask.Kind.RECOVER);
        // With the thief's legs already taped, using the locked cuffs on it takes it into the
        // officer's custody, which the recovery needs before the frisk.
        RestraintService.applySystemIssued(thief, RestraintDefinitions.DUCK_TAPE_LEGS, RestraintSlot.LEGS,
                AppliedRestraint.ApplicationContext.LAWFUL, null);
        assertTrue(game.useOn(officer, thief, CrimeItems.RESTRAINT_LOCKED_CUFFS.get()).contains("[Ann] You take Villager into custody."));
        officer.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        CrimeNetwork.sendToServer(new RequestActionMenuC2SPacket(thief.getUUID()));
        // Marks where the frisk's messages begin, so the payment line is searched only among them.
        int from = game.lines.size();
        assertTrue(Minecraft.getInstance().screen.standInClick("Frisk"));
        assertTrue(game.lines.subList(from, game.lines.size()).contains("[Ann] You were paid 4 emeralds for the recovery."));
    }

    @Test
    void freeingAnotherPlayersCaptiveCompletesTheRescueAndAPayThatDoesNotFitIsCollectedLater() {
        VillagerEntityMCA captive = villager(-1.5);
        ServerPlayer captor = recruit("Cid", null);
        // An unlawful restraint and capture by Cid make the villager another player's captive,
        // which is what puts a rescue task on the board.
        RestraintService.applySystemIssued(captive, RestraintDefinitions.DUCK_TAPE_LEGS, RestraintSlot.LEGS,
                AppliedRestraint.ApplicationContext.UNLAWFUL, null);
        CustodyService.captureByPlayer(game.server, captor, captive);
        ServerPlayer officer = officerOn(GuardTask.Kind.RESCUE);
        // Fills all 36 main inventory slots with full stacks of paper so the emerald pay has
        // nowhere to go.
        for (int slot = 0; slot < 36; slot++) officer.getInventory().items.set(slot, new ItemStack(Items.PAPER, 64));
        List<String> said = game.useOn(officer, captive, CrimeItems.CREATIVE_RESTRAINT_CUTTER.get());
        assertTrue(said.contains("[Ann] You are still owed 6 emeralds; use /crime guard collect."), said.toString());
        // Cutting the restraint ends Cid's custody outright.
        assertEquals(null, CrimeWorldData.get(game.server).getCustody(captive.getUUID()));
        // Collecting while the inventory is still full pays nothing and repeats what is owed.
        assertEquals(List.of("[Ann] You are still owed 6 emeralds; use /crime guard collect."),
                game.run(officer, "/crime guard collect"));
        // Freeing a single slot lets all 6 emeralds be paid on the next collect.
        officer.getInventory().items.set(35, ItemStack.EMPTY);
        assertEquals(List.of("[Ann] You were paid 6 emeralds for the rescue."), game.run(officer, "/crime guard collect"));
    }
}
