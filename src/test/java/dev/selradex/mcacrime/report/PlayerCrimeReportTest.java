/*
 * Victims reporting crimes from the client: the report list a request brings back, a submitted
 * choice that makes the case known to the village's guards, and the choices the server refuses
 * (stale, or another player's case).
 */
package dev.selradex.mcacrime.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.client.ClientCaseData;
import dev.selradex.mcacrime.crime.type.CrimeIds;
import dev.selradex.mcacrime.incident.IncidentService;
import dev.selradex.mcacrime.ledger.CrimeFlag;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.memory.ReportService;
import dev.selradex.mcacrime.network.CrimeNetwork;
import dev.selradex.mcacrime.network.RequestPlayerReportsC2SPacket;
import dev.selradex.mcacrime.network.SubmitPlayerReportC2SPacket;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.conczin.mca.server.world.data.Village;
import net.conczin.mca.server.world.data.VillageManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test starts with Alex (joined with 0) robbed by a vanilla villager 2 blocks away, through
 * the same commitNpc path an NPC episode uses, in a village 3 Oakdale whose box covers him.
 */
class PlayerCrimeReportTest {

    /**
     * Overworld village 3, which matches the Oakdale village added in start.
     */
    private static final CrimeCommunityKey OAKDALE = new CrimeCommunityKey(Level.OVERWORLD.location(), 3);

    private GameSession game;
    private ServerPlayer alex;
    private CrimeRecord theft;

    @BeforeEach
    void start() throws Exception {
        game = new GameSession();
        alex = game.join("Alex", 0);
        VillageManager.get(alex.serverLevel()).add(new Village(3, "Oakdale", BlockPos.ZERO,
                new BlockPos(-20, -5, -20), new BlockPos(20, 20, 20)));
        Villager thief = EntityType.VILLAGER.create(alex.serverLevel());
        thief.setPos(alex.getX() + 2, alex.getY(), alex.getZ());
        alex.serverLevel().addFreshEntity(thief);
        // A villager thief robs Alex, as an NPC crime episode commits it.
        theft = IncidentService.commitNpc(UUID.randomUUID(), thief, CrimeIds.THEFT, alex, alex.serverLevel(),
                "npc_episode", Set.of(CrimeFlag.NPC_OFFENDER)).orElseThrow();
        // The client cache is cleared after the commit, so any report list has to come from a
        // request.
        ClientCaseData.clear();
    }

    @AfterEach
    void stop() {
        game.close();
    }

    private List<PlayerCrimeReportService.Choice> listed() {
        CrimeNetwork.sendToServer(new RequestPlayerReportsC2SPacket());
        // The cache is read right after sending, so the reply must have been handled within the
        // send.
        return ClientCaseData.reports();
    }

    private static void submit(PlayerCrimeReportService.Choice choice, int revision) {
        // The first UUID is random; the menu id is the crime record's id, as the first test
        // checks.
        CrimeNetwork.sendToServer(new SubmitPlayerReportC2SPacket(UUID.randomUUID(), choice.menuId(), revision,
                choice.responderId(), choice.evidenceId()));
    }

    @Test
    void aSubmittedReportMakesTheCaseKnownToTheVillage() {
        PlayerCrimeReportService.Choice choice = listed().get(0);
        assertEquals(theft.id(), choice.menuId());
        assertEquals(PlayerReportStatus.ELIGIBLE, choice.status());
        assertFalse(ReportService.knownCase(game.server, theft, OAKDALE, 0L));

        submit(choice, choice.revision());
        // Listing again shows the status on the server has moved to ACCEPTED.
        assertEquals(PlayerReportStatus.ACCEPTED, listed().get(0).status());
        assertTrue(ReportService.knownCase(game.server, theft, OAKDALE, 0L));
    }

    @Test
    void staleOrForeignChoicesAreRefused() {
        PlayerCrimeReportService.Choice choice = listed().get(0);
        // A revision one past the listed one is not current, so this submit is refused.
        submit(choice, choice.revision() + 1);
        // Bob was not robbed: the case is not on his list and his submit of it changes nothing.
        ModLoader.login(game.server, "Bob");
        assertTrue(listed().isEmpty());
        // Bob sends the correct revision, but the case is not his, so this submit changes nothing.
        submit(choice, choice.revision());
        ModLoader.setClient(alex);
        // The case is still eligible and still unknown, so neither refused submit took effect.
        assertEquals(PlayerReportStatus.ELIGIBLE, listed().get(0).status());
        assertFalse(ReportService.knownCase(game.server, theft, OAKDALE, 0L));
    }
}
