/*
 * The royal decree menu as the ruler meets it: the Crime button on a capital guard's interaction
 * screen opens the crime action menu, which offers the royal decrees; pressing them opens the
 * decree screen, and picking a present player there and confirming issues the decree against them.
 */
package dev.selradex.mcacrime.decree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.majesttyx.mcacapitals.capital.CapitalManager;
import com.majesttyx.mcacapitals.capital.CapitalRecord;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.client.screen.RoyalDecreeScreen;
import dev.selradex.mcacrime.compat.CapitalsBridge;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.server.world.data.Village;
import net.conczin.mca.server.world.data.VillageManager;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Teardown removes the mod entry and turns both switches off again, since each session is started
 * with them set.
 */
class DecreeMenuTest {

    private GameSession game;

    @BeforeEach
    void start() throws Exception {
        ModList.get().mods.put(CapitalsBridge.MOD_ID, "1.4.0");
        McaCrimeConfig.COMMON.capitalsEnabled.set(true);
        McaCrimeConfig.COMMON.decreesEnabled.set(true);
        game = new GameSession();
    }

    @AfterEach
    void stop() {
        game.close();
        ModList.get().mods.remove(CapitalsBridge.MOD_ID);
        McaCrimeConfig.COMMON.capitalsEnabled.set(false);
        McaCrimeConfig.COMMON.decreesEnabled.set(false);
    }

    @Test
    void theRulerIssuesADecreeFromTheMenuOfACourtGuard() {
        ServerPlayer bob = game.join("Bob", 0);
        ServerPlayer ruler = game.join("Queen", 0);
        ServerLevel level = ruler.serverLevel();
        // Both players stand on the calcite floor inside Kingsbridge, which the Queen rules as its
        // capital.
        game.floor(new BlockPos(-3, 63, -3), new BlockPos(3, 63, 3), Blocks.CALCITE);
        Village village = new Village(5, "Kingsbridge", BlockPos.ZERO, new BlockPos(-30, 0, -30), new BlockPos(30, 100, 30));
        VillageManager.get(level).add(village);
        CapitalRecord capital = new CapitalRecord(5, "minecraft:overworld");
        capital.playerSovereignId = ruler.getUUID();
        CapitalManager.add(level, capital);
        ruler.teleportTo(level, 0.5, 64, 0.5, 0, 0);
        bob.teleportTo(level, 2.5, 64, 2.5, 0, 0);
        VillagerEntityMCA guard = VillagerEntityMCA.TYPE.create(level);
        // A guard-profession villager, placed inside the capital's village and added as its
        // resident, is the capital guard whose interaction screen carries the Crime button.
        guard.setProfessionId("mca:guard");
        guard.setPos(2.5, 64, 0.5);
        level.addFreshEntity(guard);
        village.addResident(guard);

        // Interacting opens the guard's screen; each click after it must return true, so a missing
        // label fails at that step.
        guard.interact(ruler, InteractionHand.MAIN_HAND);
        assertTrue(Minecraft.getInstance().screen.standInClick("Crime"));
        assertTrue(Minecraft.getInstance().screen.standInClick("Royal decrees"));
        // The royal decrees button replaces the crime action menu with the decree screen.
        assertInstanceOf(RoyalDecreeScreen.class, Minecraft.getInstance().screen);
        // Bob, present in the capital, is offered there as a target; picking him, then issuing and
        // confirming, is the path to a decree.
        assertTrue(Minecraft.getInstance().screen.standInClick("Bob"));
        assertTrue(Minecraft.getInstance().screen.standInClick("Issue decree"));
        assertTrue(Minecraft.getInstance().screen.standInClick("Confirm"));
        // The provenance records that the decree came from the menu, which sets it apart from
        // decrees issued by command.
        assertEquals(DecreeProvenance.MENU, CrimeWorldData.get(game.server).openDecree(bob.getUUID(),
                DecreeService.communityOf(ruler).orElseThrow()).orElseThrow().provenance());
    }
}
