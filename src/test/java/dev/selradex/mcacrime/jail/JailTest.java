/*
 * The jail as a warden and a prisoner meet it: a cell registered by command and listed with its free
 * places; a suspect with an open case taken into it, serving the sentence online and walking out;
 * an escape through an open door and the recapture; a temporary hold where no permanent cell may be
 * used, which an ender pearl cannot leave either; and the arrest refusals.
 */
package dev.selradex.mcacrime.jail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.block.BunkBlock;
import dev.selradex.mcacrime.block.CrimeBlocks;
import dev.selradex.mcacrime.captivity.CustodyOwner;
import dev.selradex.mcacrime.captivity.CustodyOwnerType;
import dev.selradex.mcacrime.captivity.CustodyService;
import dev.selradex.mcacrime.crime.type.CrimeIds;
import dev.selradex.mcacrime.enforcement.ArrestService;
import dev.selradex.mcacrime.facility.PermanentJailStore;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.ledger.Resolution;
import dev.selradex.mcacrime.restraint.AppliedRestraint;
import dev.selradex.mcacrime.restraint.RestraintDefinitions;
import dev.selradex.mcacrime.restraint.RestraintService;
import dev.selradex.mcacrime.restraint.RestraintSlot;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.tether.TetherService;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JailTest {

    /**
     * The cell door stands two blocks south of the bunk's foot at (2, 64, 2). STAND, between the
     * two, is where a jailed prisoner is placed and returned to.
     */
    private static final BlockPos DOOR = new BlockPos(2, 64, 4);
    private static final BlockPos STAND = new BlockPos(2, 64, 3);

    private GameSession game;
    private ServerLevel level;
    private ServerPlayer op;
    private ServerPlayer suspect;
    private UUID caseId;

    @BeforeEach
    void start() throws Exception {
        game = new GameSession();
        level = game.server.overworld();
        // A 60-tick sentence lets the tests run it out: 20 ticks of checks plus 40 more reach
        // release. stop restores 6000 because the config is shared.
        McaCrimeConfig.COMMON.decreesSentenceTicks.set(60L);
        op = game.join("Warden", 3);
        suspect = game.join("Alex", 0);
        // A floor, a bunk with its head to the east and a cell door two blocks south of its foot.
        game.floor(new BlockPos(-3, 63, -3), new BlockPos(8, 63, 8), Blocks.CALCITE);
        BlockState bunk = CrimeBlocks.BUNK.get().defaultBlockState().setValue(BunkBlock.FACING, Direction.EAST);
        // Flag 18 sends the change to clients without neighbour shape updates. This keeps each
        // half of the bunk and the door from being removed for lack of its partner before the
        // partner is placed.
        level.setBlock(new BlockPos(2, 64, 2), bunk.setValue(BunkBlock.PART, BedPart.FOOT), 18);
        level.setBlock(new BlockPos(3, 64, 2), bunk.setValue(BunkBlock.PART, BedPart.HEAD), 18);
        BlockState door = CrimeBlocks.CELL_DOOR.get().defaultBlockState();
        level.setBlock(DOOR, door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER), 18);
        level.setBlock(DOOR.above(), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 18);
        // The registered box from (1, 64, 1) to (4, 65, 4) holds the bunk, STAND and the door. The
        // next line checks that exactly one jail came of it.
        game.run(op, "/crime facility register 1 64 1 4 65 4 Block");
        assertEquals(1, CrimeWorldData.get(game.server).store(PermanentJailStore.class).jails().size());
        // An arrest needs grounds, so every test starts with an unresolved case against Alex.
        caseId = openCase(suspect);
        // Alex starts outside the box at (6.5, 64, 6.5), so any move to STAND is the arrest's
        // doing.
        suspect.teleportTo(level, 6.5, 64, 6.5, 0, 0);
    }

    @AfterEach
    void stop() {
        McaCrimeConfig.COMMON.decreesSentenceTicks.set(6000L);
        McaCrimeConfig.COMMON.buildHoldingCell.set(false);
        game.close();
    }

    /**
     * The officer's part before a handover: the suspect cuffed by the legs (hands free, so breaking
     * blocks meets only the jail's own rule) and in their lawful custody.
     */
    private ServerPlayer captured(ServerPlayer offender) {
        // The restraint is applied as lawful and system issued, with no applying player passed in.
        RestraintService.applySystemIssued(offender, RestraintDefinitions.HANDCUFFS_LEGS, RestraintSlot.LEGS,
                AppliedRestraint.ApplicationContext.LAWFUL, null);
        CustodyService.captureLawful(game.server, offender, CustodyOwner.officer(op.getUUID()),
                offender.blockPosition(), level.dimension().location());
        return offender;
    }

    private UUID openCase(ServerPlayer offender) {
        UUID id = UUID.randomUUID();
        // An unresolved theft record is all an arrest needs as grounds. The jail later updates its
        // resolution, which resolution() reads back.
        CrimeWorldData.get(game.server).putRecord(new CrimeRecord(id, CrimeIds.THEFT, offender.getUUID(), null,
                0L, Map.of(), null, Resolution.UNRESOLVED, null));
        return id;
    }

    private Resolution resolution() {
        return CrimeWorldData.get(game.server).recordById(caseId).orElseThrow().resolution();
    }

    /**
     * Runs the given number of server ticks and returns only the lines printed during them. It
     * slices from the log size taken before the first tick and copies the slice, so later output
     * cannot change the result.
     */
    private List<String> tick(int ticks) {
        int from = game.lines.size();
        for (int i = 0; i < ticks; i++) {
            ModLoader.tick(game.server);
        }
        return List.copyOf(game.lines.subList(from, game.lines.size()));
    }

    @Test
    void theRegisteredJailListsItsFreeCellsAndCannotBeRetiredWhileOccupied() {
        // The first eight characters of the jail's id, which is the form the listing prints and
        // the retire command is given.
        String id = CrimeWorldData.get(game.server).store(PermanentJailStore.class).jails().get(0).id().toString().substring(0, 8);
        List<String> out = game.run(suspect, "/crime facility jails");
        assertEquals("[Alex] 1 permanent jail(s); policy prefer_permanent.", out.get(0));
        assertEquals("[Alex] " + id + " Block (player_built, active) in minecraft:overworld at 0, 64, 2, village -1: 1 of 1 cells free",
                out.get(1));
        // Arresting the suspect fills the only cell, so the count drops from 1 of 1 to 0 of 1
        // free.
        ArrestService.arrest(captured(suspect), op, ArrestService.Cause.DELIVERED);
        assertTrue(game.run(op, "/crime facility jails").get(1).endsWith("0 of 1 cells free"));
        assertEquals(List.of("[Warden] ! The jail still holds prisoners."), game.run(op, "/crime facility retire " + id));
    }

    @Test
    void arrestLocksTheSuspectInTheCellUntilTheSentenceIsServed() {
        assertEquals(ArrestService.Outcome.ARRESTED, ArrestService.arrest(captured(suspect), op, ArrestService.Cause.DELIVERED));
        assertEquals(STAND, suspect.blockPosition());
        assertTrue(JailService.isJailed(suspect));
        // The door is shut behind the prisoner, which is why leaving the cell below counts as
        // being pulled back rather than as an escape.
        assertFalse(level.getBlockState(DOOR).getValue(DoorBlock.OPEN));
        // The jail now holds the custody, and the officer no longer leads the prisoner.
        assertEquals(CustodyOwnerType.JAIL, CrimeWorldData.get(game.server).getCustody(suspect.getUUID()).getOwner().type());
        assertTrue(TetherService.forSubject(CrimeWorldData.get(game.server), suspect.getUUID()).isEmpty());
        // Stepping out of the cell while the door holds only brings the prisoner back.
        suspect.teleportTo(level, 2.5, 64, 6.5, 0, 0);
        tick(20);
        assertEquals(STAND, suspect.blockPosition());

        // These 40 ticks complete the 60-tick sentence begun at the arrest, so the release message
        // is among their lines.
        List<String> out = tick(40);
        assertTrue(out.contains("[Alex] You are released from jail."), out.toString());
        assertFalse(JailService.isJailed(suspect));
        assertEquals(Resolution.SERVED, resolution());
        // Released to the facility's entrance.
        assertEquals(new BlockPos(0, 64, 2), suspect.blockPosition());
    }

    @Test
    void anEscapeThroughTheOpenDoorIsMarkedAndARecaptureReturnsThePrisoner() {
        ArrestService.arrest(captured(suspect), op, ArrestService.Cause.DELIVERED);
        // Both halves are opened with flag 18 so neither half's update undoes the other.
        for (BlockPos half : List.of(DOOR, DOOR.above())) {
            level.setBlock(half, level.getBlockState(half).setValue(DoorBlock.OPEN, true), 18);
        }
        // With the door open, leaving the cell is an escape. The suspect stays at (6, 64, 6)
        // instead of being returned.
        suspect.teleportTo(level, 6.5, 64, 6.5, 0, 0);
        assertTrue(tick(20).contains("[Alex] You escaped from jail. The guards will be looking for you."));
        assertFalse(JailService.isJailed(suspect));
        assertEquals(Resolution.ESCAPED, resolution());
        assertEquals(new BlockPos(6, 64, 6), suspect.blockPosition());

        // A new capture and delivery jails the escaped prisoner again, back at STAND.
        assertEquals(ArrestService.Outcome.ARRESTED, ArrestService.arrest(captured(suspect), op, ArrestService.Cause.DELIVERED));
        assertEquals(STAND, suspect.blockPosition());
        assertTrue(JailService.isJailed(suspect));
    }

    @Test
    void withoutPermanentCellsATemporaryHoldKeepsThePrisonerInItsRegion() {
        // The legacy_temporary policy together with buildHoldingCell makes the arrest build a hold
        // where the suspect stands. The arrest is made with no officer.
        game.run(op, "/crime facility policy legacy_temporary");
        McaCrimeConfig.COMMON.buildHoldingCell.set(true);
        assertEquals(ArrestService.Outcome.ARRESTED, ArrestService.arrest(captured(suspect), null, ArrestService.Cause.DELIVERED));
        // The hold is the suspect's own block at (6, 64, 6), not the registered cell.
        BlockPos hold = new BlockPos(6, 64, 6);
        assertEquals(hold, suspect.blockPosition());
        // Breaking the floor under the hold is refused, but a block three steps east, outside the
        // hold, can be broken.
        assertTrue(breakCancelled(hold.below()));
        assertFalse(breakCancelled(hold.offset(3, 0, 0)));
        assertTrue(NeoForge.EVENT_BUS.post(new EntityTeleportEvent.EnderPearl(suspect, 40, 64, 40)).isCanceled());
        // Reinforced bars now stand beside the hold.
        assertTrue(level.getBlockState(hold.east()).is(CrimeBlocks.REINFORCED_BARS.get()));
        // Six blocks south of the hold; after 20 ticks the prisoner is back inside it.
        suspect.teleportTo(level, 6.5, 64, 12.5, 0, 0);
        tick(20);
        assertEquals(hold, suspect.blockPosition());
        // Served: the holding cell's bars come down again.
        tick(40);
        assertTrue(level.getBlockState(hold.east()).isAir());
    }

    /**
     * Posts a break event as the suspect and reports whether a listener cancelled it. No block is
     * actually broken.
     */
    private boolean breakCancelled(BlockPos pos) {
        return NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), suspect)).isCanceled();
    }

    @Test
    void arrestRefusesWithoutGroundsOrCellAndKeepsAServingPrisoner() {
        ServerPlayer bystander = game.join("Sam", 0);
        // Sam has no case and was never captured, so the arrest is refused for want of grounds.
        assertEquals(ArrestService.Outcome.NO_GROUNDS, ArrestService.arrest(bystander, op, ArrestService.Cause.DELIVERED));
        assertEquals(ArrestService.Outcome.ARRESTED, ArrestService.arrest(captured(suspect), op, ArrestService.Cause.DELIVERED));
        // A second arrest of someone already in the cell changes nothing and reports
        // ALREADY_SERVING.
        assertEquals(ArrestService.Outcome.ALREADY_SERVING, ArrestService.arrest(suspect, op, ArrestService.Cause.DELIVERED));
        // The one cell is taken and the policy forbids a temporary hold.
        game.run(op, "/crime facility policy permanent_only");
        // Sam now has grounds, but the one cell is full and permanent_only forbids a hold, so the
        // outcome is NO_CELL and he stays free.
        openCase(bystander);
        assertEquals(ArrestService.Outcome.NO_CELL, ArrestService.arrest(bystander, op, ArrestService.Cause.DELIVERED));
        assertFalse(JailService.isJailed(bystander));
    }
}
