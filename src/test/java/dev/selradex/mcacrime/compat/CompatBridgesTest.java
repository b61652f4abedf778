/*
 * The bridges to the other mods as a server meets them: Capitals bound at start and read by the
 * capitals diagnostics, Townstead's buildings found by position and dropped from the cache when
 * Townstead reports one pulled down, a player's crime filed in Townstead's chronicles once the switch
 * is on and the world has been saved, and the rules a client is sent naming which mods are here.
 */
package dev.selradex.mcacrime.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aetherianartificer.townstead.api.v1.TownsteadApiV1;
import com.majesttyx.mcacapitals.capital.CapitalManager;
import com.majesttyx.mcacapitals.capital.CapitalRecord;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.network.ServerRulesView;

import java.util.List;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.server.world.data.Building;
import net.conczin.mca.server.world.data.Village;
import net.conczin.mca.server.world.data.VillageManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Each test sets the mod list and config before it builds its own session, since the bridges bind
 * when the session starts; teardown removes both mod entries and turns both switches off, so later
 * tests start without them.
 */
class CompatBridgesTest {

    private GameSession game;

    @AfterEach
    void stop() {
        game.close();
        ModList.get().mods.remove(CapitalsBridge.MOD_ID);
        ModList.get().mods.remove(TownsteadBridge.MOD_ID);
        McaCrimeConfig.COMMON.capitalsEnabled.set(false);
        McaCrimeConfig.COMMON.townsteadChronicleConsequences.set(false);
    }

    @Test
    void capitalsDiagnosticsNameTheCapitalWhereTheAdminStands() throws Exception {
        // The version put here is the one the diagnostics report on their first line.
        ModList.get().mods.put(CapitalsBridge.MOD_ID, "1.4.0");
        McaCrimeConfig.COMMON.capitalsEnabled.set(true);
        game = new GameSession();
        ServerPlayer admin = game.join("Alex", 2);
        ServerLevel level = admin.serverLevel();
        VillageManager.get(level).add(new Village(5, "Kingsbridge", BlockPos.ZERO,
                new BlockPos(-30, -10, -30), new BlockPos(30, 30, 30)));
        CapitalRecord capital = new CapitalRecord(5, "minecraft:overworld");
        // Making Alex the sovereign is what the "player Alex rules" part of the report reflects.
        capital.playerSovereignId = admin.getUUID();
        CapitalManager.add(level, capital);

        List<String> out = game.run(admin, "/crime debug capitals");
        assertTrue(out.get(0).startsWith("[Alex] MCA Capitals: installed=true version=1.4.0 enabled=true state=full"), out.get(0));
        // The "here" line names the capital at the admin's position, with its state and its ruler.
        assertTrue(out.contains("[Alex]   here: Kingsbridge is a capital (state ACTIVE), player Alex rules"), out.toString());
    }

    @Test
    void townsteadBuildingsAreFoundAndForgottenWhenPulledDown() throws Exception {
        ModList.get().mods.put(TownsteadBridge.MOD_ID, "1.0.0");
        game = new GameSession();
        ServerPlayer player = game.join("Alex", 0);
        // Presence in the mod list alone makes the rules a client is sent report Townstead as
        // installed; this test sets no config switch.
        assertEquals("installed", ServerRulesView.value("compat.townstead").orElseThrow());
        ServerLevel level = player.serverLevel();
        Village village = new Village(7, "Millford", BlockPos.ZERO, new BlockPos(-30, -10, -30), new BlockPos(30, 30, 30));
        VillageManager.get(level).add(village);
        TownsteadApiV1.get().villages().establish(level, village, new Building("house", new BlockPos(2, 0, 2), new BlockPos(6, 4, 6)));

        // (4, 1, 4) lies inside the house's box from (2, 0, 2) to (6, 4, 6), while (10, 1, 10)
        // lies outside it, so the second lookup is empty.
        BlockPos inside = new BlockPos(4, 1, 4);
        List<TownsteadBuildingView> found = TownsteadBridge.buildingsAt(level, inside).orThrow();
        assertEquals(List.of("house"), found.stream().map(TownsteadBuildingView::type).toList());
        assertTrue(TownsteadBridge.buildingsAt(level, new BlockPos(10, 1, 10)).orThrow().isEmpty());

        // Removing the building at index 0, the only one, must also drop it from the bridge's
        // cache, so the same lookup that found the house now finds nothing.
        TownsteadApiV1.get().villages().remove(level, village, 0);
        assertTrue(TownsteadBridge.buildingsAt(level, inside).orThrow().isEmpty());
    }

    @Test
    void aPlayersCrimeIsFiledInTownsteadsChronicles() throws Exception {
        ModList.get().mods.put(TownsteadBridge.MOD_ID, "1.0.0");
        McaCrimeConfig.COMMON.townsteadChronicleConsequences.set(true);
        game = new GameSession();
        ServerPlayer player = game.join("Alex", 0);
        VillagerEntityMCA villager = VillagerEntityMCA.TYPE.create(player.serverLevel());
        villager.setPos(player.getX() + 2, player.getY(), player.getZ());
        player.serverLevel().addFreshEntity(villager);
        // The villager stands two blocks from Alex along x, and a 2-point player attack on it is
        // the crime to be filed.
        villager.hurt(player.serverLevel().damageSources().playerAttack(player), 2);
        for (int i = 0; i < 40; i++) ModLoader.tick(game.server);
        // Filing waits on a world save, so the test ticks, saves and then ticks again before it
        // looks.
        game.server.saveAll();
        for (int i = 0; i < 40; i++) ModLoader.tick(game.server);
        // The chronicle number varies, so only the prefix and the end of the line are matched:
        // Alex as actor, the deed type, the victim and the crime id.
        assertTrue(game.lines.stream().anyMatch(line -> line.startsWith("[chronicle #")
                && line.endsWith("] Alex mcacrime:deed Villager (0.3) {crime=mcacrime:harm_villager}")), game.lines.toString());
    }
}
