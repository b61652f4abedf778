/*
 * A case's evidence as its victim and its offender meet it by command: the victim lists the case,
 * adds a note and reads it back by the short id; the offender never sees the file. With Exposure
 * installed, a photograph the victim takes of the offender near the act with Exposure's camera is
 * filed on the case.
 */
package dev.selradex.mcacrime.evidence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.compat.ExposureBridge;
import dev.selradex.mcacrime.crime.type.CrimeIds;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.ledger.Resolution;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.github.mortuusars.exposure.forge.api.event.ModifyFrameDataEvent;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EvidenceCommandTest {

    private GameSession game;
    private ServerPlayer victim;
    private ServerPlayer thief;
    private String caseId;

    @BeforeEach
    void start() throws Exception {
        ModList.get().mods.put(ExposureBridge.MOD_ID, "1.0.0");
        game = new GameSession();
        victim = game.join("Vera", 0);
        thief = game.join("Tom", 0);
        UUID id = UUID.randomUUID();
        CrimeWorldData.get(game.server).putRecord(new CrimeRecord(id, CrimeIds.THEFT, thief.getUUID(), victim.getUUID(),
                0L, Map.of("incident_pos", "1,64,2", "incident_dim", "minecraft:overworld"), null,
                Resolution.UNRESOLVED, null));
        caseId = EvidenceService.shortId(id);
    }

    @AfterEach
    void stop() {
        game.close();
        ModList.get().mods.remove(ExposureBridge.MOD_ID);
    }

    @Test
    void theVictimFilesANoteTheOffenderCannotSee() {
        List<String> cases = game.run(victim, "/crime evidence cases");
        assertEquals(2, cases.size(), cases.toString());
        assertTrue(cases.get(1).contains(caseId) && cases.get(1).contains("theft"), cases.toString());
        List<String> noted = game.run(victim, "/crime evidence note " + caseId + " He ran toward the mill");
        assertEquals(1, noted.size());
        assertTrue(game.run(victim, "/crime evidence view " + caseId).toString().contains("He ran toward the mill"));

        assertTrue(game.run(thief, "/crime evidence cases").get(0).contains("! "));
        assertTrue(game.run(thief, "/crime evidence view " + caseId).get(0).contains("! "));
    }

    @Test
    void anExposurePhotographOfTheOffenderNearTheActIsFiled() throws Exception {
        ServerLevel level = game.server.overworld();
        thief.teleportTo(level, 1.5, 64, 2.5, 0, 0);
        // The victim stands four blocks south, looking north at the thief.
        victim.teleportTo(level, 1.5, 64, 6.5, 180, 0);
        CompoundTag frame = new CompoundTag();
        frame.putString("Id", "Vera_1");
        frame.putUUID("PhotographerId", victim.getUUID());
        MinecraftForge.EVENT_BUS.post(new ModifyFrameDataEvent(victim, frame, List.of(thief)));
        assertTrue(game.run(victim, "/crime evidence view " + caseId).get(1).startsWith("[Vera] Photograph [admissible] photographer: Vera; subject: Tom"));
    }
}
