/*
 * Crime detection as a player meets it: hitting or killing a villager, a guard or another player is
 * recorded as the matching crime (a killing blow once, as the kill; a first light hit is forgiven, a
 * second is not; the beaten villager then refuses to talk to its attacker, not to others), while
 * force against an outlaw or
 * against a villager threatening the player right now is not, until the threat's grace has passed,
 * nor is an act another mod exempts, a kill included once a blow was. The cases outlive a restart.
 */
package dev.selradex.mcacrime.detect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.api.model.CombatExemptionDecision;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.mug.npc.MuggingThreats;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CrimeDetectionTest {

    private GameSession game;
    private ServerPlayer player;

    @BeforeEach
    void start() throws Exception {
        game = new GameSession();
        player = game.join("Alex", 0);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    @Test
    void harmAndKillsAreRecordedByVictim() {
        hit(villager("mca:farmer"), 2);
        hit(villager("mca:guard"), 2);
        hit(villager("mca:farmer"), 100);
        hit(game.join("Sam", 0), 2);
        List<String> recorded = List.of("mcacrime:harm_villager", "mcacrime:assault_guard", "mcacrime:kill_villager",
                "mcacrime:assault_player");
        assertEquals(recorded, crimes());
        game.reload();
        assertEquals(recorded, crimes());
    }

    @Test
    void aFirstLightHitIsForgivenButNotASecond() {
        VillagerEntityMCA villager = villager("mca:farmer");
        hit(villager, 1);
        assertEquals(List.of(), crimes());
        hit(villager, 1);
        assertEquals(List.of("mcacrime:harm_villager"), crimes());
    }

    @Test
    void aBeatenVillagerRefusesItsAttackerButTalksToOthers() {
        VillagerEntityMCA villager = villager("mca:farmer");
        hit(villager, 2);
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, InteractionHand.MAIN_HAND,
                villager)).isCanceled());
        assertEquals("[Alex] Villager will not talk to you after what you did.", game.lines.get(game.lines.size() - 1));
        assertFalse(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(game.join("Sam", 0),
                InteractionHand.MAIN_HAND, villager)).isCanceled());
    }

    @Test
    void anActAnotherModExemptsIsNoCrime() {
        VillagerEntityMCA sparring = villager("mca:farmer");
        ResourceLocation arena = ResourceLocation.fromNamespaceAndPath("arena", "duels");
        CombatExemptions.register(arena, act -> Optional.of(new CombatExemptionDecision(arena, "duel", act.dimension(),
                Set.of(act.kind()), Set.of(player.getUUID(), sparring.getUUID()), act.gameTime() + 100, "")));
        try {
            hit(sparring, 2);
            // The remembered grant covers only the blow; the provider is asked again for the kill.
            hit(sparring, 100);
            hit(villager("mca:farmer"), 2);
        } finally {
            CombatExemptions.unregister(arena);
        }
        assertEquals(List.of("mcacrime:harm_villager"), crimes());
    }

    @Test
    void lawfulForceIsNoCrimeUntilTheThreatsGraceEnds() {
        hit(villager("mca:outlaw"), 2);
        VillagerEntityMCA thief = villager("mca:farmer");
        UUID threat = UUID.randomUUID();
        MuggingThreats.opened(threat, thief.getUUID(), player.getUUID(), player.level().getGameTime());
        hit(thief, 2);
        MuggingThreats.closed(threat, thief.getUUID(), player.getUUID(), player.level().getGameTime());
        for (int i = 0; i < 199; i++) ModLoader.tick(game.server);
        hit(thief, 2);
        assertEquals(List.of(), crimes());
        ModLoader.tick(game.server);
        hit(thief, 2);
        assertEquals(List.of("mcacrime:harm_villager"), crimes());
    }

    private List<String> crimes() {
        List<String> out = new ArrayList<>();
        for (CrimeRecord record : CrimeWorldData.get(game.server).recordsForOffender(player.getUUID())) {
            out.add(record.type().toString());
        }
        return out;
    }

    private void hit(LivingEntity victim, float damage) {
        victim.hurt(player.serverLevel().damageSources().playerAttack(player), damage);
    }

    private VillagerEntityMCA villager(String profession) {
        VillagerEntityMCA villager = VillagerEntityMCA.TYPE.create(player.serverLevel());
        villager.setProfessionId(profession);
        villager.setPos(player.getX() + 2, player.getY(), player.getZ());
        player.serverLevel().addFreshEntity(villager);
        return villager;
    }
}
