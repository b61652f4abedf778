/*
 * Who may join the village guard by command: a free player with a clean record is sworn in, while a
 * condemned player and a jailed one are turned away for those reasons. A sworn officer takes the
 * arrest task off the board and hands the suspect they hold to the guard, who jails them.
 */
package dev.selradex.mcacrime.guard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.captivity.CustodyOwner;
import dev.selradex.mcacrime.captivity.CustodyOwnerType;
import dev.selradex.mcacrime.captivity.CustodyService;
import dev.selradex.mcacrime.crime.type.CrimeIds;
import dev.selradex.mcacrime.enforcement.ArrestService;
import dev.selradex.mcacrime.jail.JailService;
import dev.selradex.mcacrime.ledger.CrimeFlag;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.ledger.Resolution;
import dev.selradex.mcacrime.restraint.AppliedRestraint;
import dev.selradex.mcacrime.restraint.RestraintDefinitions;
import dev.selradex.mcacrime.restraint.RestraintService;
import dev.selradex.mcacrime.restraint.RestraintSlot;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.server.world.data.Village;
import net.conczin.mca.server.world.data.VillageManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GuardEligibilityTest {

    private GameSession game;
    private ServerLevel level;

    @BeforeEach
    void start() throws Exception {
        McaCrimeConfig.COMMON.guardServiceEnabled.set(true);
        game = new GameSession();
        level = game.server.overworld();
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-3, 63, -3), new BlockPos(3, 63, 3))) {
            level.setBlock(pos, Blocks.CALCITE.defaultBlockState(), 18);
        }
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
        assertEquals(List.of("[Ann] You are sworn in as a guard of Oakdale. Here is your badge."), game.run(recruit("Ann", null), "/crime guard join"));
        assertEquals(List.of("[Cid] ! The condemned cannot join the guard."),
                game.run(recruit("Cid", CrimeIds.KILL_GUARD), "/crime guard join"));
        ServerPlayer thief = recruit("Dan", CrimeIds.THEFT);
        ArrestService.arrest(thief, null, ArrestService.Cause.DELIVERED);
        assertEquals(List.of("[Dan] ! You cannot join the guard while jailed, restrained or under arrest."), game.run(thief, "/crime guard join"));
    }

    @Test
    void anOfficerHandsTheSuspectTheyHoldToTheGuardWhoJailsThem() {
        ServerPlayer officer = recruit("Ann", null);
        game.run(officer, "/crime guard join");
        game.run(officer, "/crime guard duty on");
        ServerPlayer thief = recruit("Dan", null);
        CrimeWorldData data = CrimeWorldData.get(game.server);
        data.putRecord(new CrimeRecord(UUID.randomUUID(), CrimeIds.THEFT, thief.getUUID(), null, 0L,
                Map.of("flags", CrimeFlag.CAUGHT_IN_ACT.id()), new CrimeCommunityKey(level.dimension().location(), 3),
                Resolution.UNRESOLVED, null));
        GuardTask arrest = GuardService.board(officer).stream()
                .filter(task -> task.kind() == GuardTask.Kind.ARREST).findFirst().orElseThrow();
        game.run(officer, "/crime guard accept " + arrest.shortId());
        // The officer's capture: the suspect cuffed and in their lawful custody.
        RestraintService.applySystemIssued(thief, RestraintDefinitions.HANDCUFFS_ARMS, RestraintSlot.ARMS,
                AppliedRestraint.ApplicationContext.LAWFUL, null);
        CustodyService.captureLawful(game.server, thief, CustodyOwner.officer(officer.getUUID()),
                thief.blockPosition(), level.dimension().location());

        game.run(officer, "/crime guard handover");
        assertTrue(JailService.isJailed(thief));
        assertEquals(CustodyOwnerType.JAIL, data.getCustody(thief.getUUID()).getOwner().type());
    }
}
