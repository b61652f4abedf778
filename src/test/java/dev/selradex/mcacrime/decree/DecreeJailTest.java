/*
 * A royal decree as the ruler and the offender meet it: the ruler issues it by command, the
 * offender held on it alone is jailed on a sentence bound to it, and withdrawing the decree frees
 * the prisoner into the recovery grace; a decree still stands after a server restart, its time left
 * counting on; an outside authority's warrant that ended does not hold the ruler's next decree back.
 */
package dev.selradex.mcacrime.decree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.majesttyx.mcacapitals.capital.CapitalManager;
import com.majesttyx.mcacapitals.capital.CapitalRecord;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.api.FiscalEnforcementApi;
import dev.selradex.mcacrime.compat.CapitalsBridge;
import dev.selradex.mcacrime.enforcement.ArrestPhase;
import dev.selradex.mcacrime.enforcement.ArrestService;
import dev.selradex.mcacrime.enforcement.ArrestStates;
import dev.selradex.mcacrime.jail.JailService;
import dev.selradex.mcacrime.state.CrimeAttachments;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.List;
import java.util.UUID;

import net.conczin.mca.server.world.data.Village;
import net.conczin.mca.server.world.data.VillageManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test builds Kingsbridge, village 5, as a capital ruled by the Queen, with both players
 * standing in it; the mod entry and switches are set before the session starts.
 */
class DecreeJailTest {

    private GameSession game;
    private ServerPlayer ruler;
    private ServerPlayer bob;

    @BeforeEach
    void start() throws Exception {
        ModList.get().mods.put(CapitalsBridge.MOD_ID, "1.4.0");
        McaCrimeConfig.COMMON.capitalsEnabled.set(true);
        McaCrimeConfig.COMMON.decreesEnabled.set(true);
        McaCrimeConfig.COMMON.decreesSentenceTicks.set(6000L);
        game = new GameSession();
        ruler = game.join("Queen", 0);
        bob = game.join("Bob", 0);
        ServerLevel level = ruler.serverLevel();
        // The calcite floor at y 63 spans x and z from -3 to 3, so both players, placed at y 64 at
        // (0.5, 0.5) and (2.5, 2.5), stand on it.
        game.floor(new BlockPos(-3, 63, -3), new BlockPos(3, 63, 3), Blocks.CALCITE);
        // The village reaches from y 0 to 100, so both players at y 64 are inside it.
        VillageManager.get(level).add(new Village(5, "Kingsbridge", BlockPos.ZERO,
                new BlockPos(-30, 0, -30), new BlockPos(30, 100, 30)));
        CapitalRecord capital = new CapitalRecord(5, "minecraft:overworld");
        capital.playerSovereignId = ruler.getUUID();
        CapitalManager.add(level, capital);
        ruler.teleportTo(level, 0.5, 64, 0.5, 0, 0);
        bob.teleportTo(level, 2.5, 64, 2.5, 0, 0);
    }

    @AfterEach
    void stop() {
        game.close();
        ModList.get().mods.remove(CapitalsBridge.MOD_ID);
        McaCrimeConfig.COMMON.capitalsEnabled.set(false);
        McaCrimeConfig.COMMON.decreesEnabled.set(false);
    }

    @Test
    void aPrisonerHeldOnADecreeAloneIsFreedWhenItIsWithdrawn() {
        List<String> out = game.run(ruler, "/crime decree issue Bob trespass");
        // The output includes lines sent to Bob, which shows the offender was told of the decree.
        assertTrue(out.toString().contains("[Bob]"), out.toString());
        // The decree is looked up by offender and by the ruler's community.
        Decree decree = CrimeWorldData.get(game.server).openDecree(bob.getUUID(),
                DecreeService.communityOf(ruler).orElseThrow()).orElseThrow();

        // Bob, wanted on the decree alone, is arrested by delivery and jailed; his jail sentence
        // id must equal the one stored on the decree, which is what binds the two.
        assertEquals(ArrestService.Outcome.ARRESTED, ArrestService.arrest(bob, ruler, ArrestService.Cause.DELIVERED));
        assertTrue(JailService.isJailed(bob));
        assertEquals(CrimeAttachments.get(bob).getJail().getSentenceId(),
                CrimeWorldData.get(game.server).decree(decree.id()).sentenceId());

        // Withdrawing ends the sentence bound to the decree: Bob leaves jail, is told why, and
        // enters the recovery phase.
        game.run(ruler, "/crime decree withdraw Bob");
        assertFalse(JailService.isJailed(bob));
        assertTrue(game.lines.contains("[Bob] The decree that held you is lifted; you are released."), game.lines.toString());
        assertEquals(ArrestPhase.RECOVERY, ArrestStates.phaseOf(bob));
    }

    @Test
    void aDecreeStillStandsAndCountsDownAfterARestart() {
        game.run(ruler, "/crime decree issue Bob trespass");
        // 2400 ticks is two minutes at 20 ticks per second, passed before the reload; the list
        // afterwards shows 58m left, so the count carried on from what was saved.
        for (int i = 0; i < 2400; i++) ModLoader.tick(game.server);
        game.reload();
        // A reload makes new player objects, so both players join again and the command runs as
        // the rejoined Bob.
        game.join("Queen", 0);
        assertEquals(List.of("[Bob] Wanted in Kingsbridge by decree of Queen for Trespass (58m left)."),
                game.run(game.join("Bob", 0), "/crime decree list"));
    }

    @Test
    void theRulerIssuesADecreeRightAfterAnOutsideWarrantEnds() {
        McaCrimeConfig.COMMON.externalWarrantsEnabled.set(true);
        // The guild authority accepts every warrant, since its check always returns true.
        FiscalEnforcementApi.registerAuthority(game.server, "guild", (warrant, community) -> true);
        UUID warrant = UUID.randomUUID();
        try {
            // The warrant targets Bob in the ruler's own community, the one the decree would
            // cover.
            FiscalEnforcementApi.request(game.server, new FiscalEnforcementApi.WarrantRequest(UUID.randomUUID(), "guild",
                    warrant, UUID.randomUUID(), UUID.randomUUID(), bob.getUUID(), "Bob",
                    List.of(DecreeService.communityOf(ruler).orElseThrow()), "The Guild", "unpaid_tax", 24_000L, 6_000L, false));
            // Cancelling the warrant as paid ends it, and the decree that follows must be issued
            // rather than held back by it.
            FiscalEnforcementApi.cancel(game.server, UUID.randomUUID(), "guild", warrant, "paid");
            List<String> out = game.run(ruler, "/crime decree issue Bob trespass");
            assertTrue(out.get(0).startsWith("[Queen] Decree issued"), out.toString());
        } finally {
            // The authority and the switch are undone even when an assertion fails, so neither
            // reaches other tests.
            FiscalEnforcementApi.unregisterAuthority(game.server, "guild");
            McaCrimeConfig.COMMON.externalWarrantsEnabled.set(false);
        }
    }
}
