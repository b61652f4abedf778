/*
 * A villager thief mugging a player: it closes in, threatens, takes up to the steal cap of the
 * player's emeralds and files them as stolen goods under a mugging case; a player who watched it rob
 * may then strike it without a case; a player with a sword drawn is not robbed, and with a guard
 * beside the player it keeps its distance.
 */
package dev.selradex.mcacrime.mug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.economy.Currencies;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.List;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NpcMuggingTest {

    private GameSession game;
    private ServerPlayer player;
    private VillagerEntityMCA thief;

    @BeforeEach
    void start() throws Exception {
        game = new GameSession();
        player = game.join("Alex", 0);
        // Twenty emeralds, of which the thief's cap lets it take 16, leaving 4.
        player.getInventory().add(new ItemStack(Items.EMERALD, 20));
        // The thief starts five blocks east of the player.
        thief = villager("mcacrime:thief", 5);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    @Test
    void aThiefThreatensRobsAndIsOnRecord() {
        int from = game.lines.size();
        // 400 ticks are enough for the threat and the robbery. The first two lines printed in that
        // time must be exactly those two messages, in that order.
        for (int i = 0; i < 400; i++) ModLoader.tick(game.server);
        List<String> said = game.lines.subList(from, game.lines.size());
        assertTrue(said.get(0).endsWith("demands your money!"), said.toString());
        assertTrue(said.get(1).endsWith("robbed you of 16 emeralds."), said.toString());
        // The active currency counts the emeralds left: 20 minus the 16 taken.
        assertEquals(4L, Currencies.active().balance(player));
        CrimeWorldData data = CrimeWorldData.get(game.server);
        // The stolen 16 is filed under the thief's UUID as stolen goods.
        assertEquals(16L, data.stolenGoodsByThief(thief.getUUID()).iterator().next().currency());
        CrimeRecord mugging = data.recordsForOffender(thief.getUUID()).iterator().next();
        assertEquals("mcacrime:mugging", mugging.type().toString());
    }

    @Test
    void aPlayerWhoWatchedTheRobberyMayStrikeTheThief() {
        ServerPlayer bob = game.join("Bob", 0);
        // Bob stands eight blocks north of the victim, near enough to watch the robbery.
        bob.teleportTo(player.serverLevel(), player.getX(), player.getY(), player.getZ() - 8, 0, 0);
        // Ticks until the robbery message appears, capped at 400, so Bob's strike comes right
        // after the robbery.
        for (int i = 0; i < 400 && game.lines.stream().noneMatch(l -> l.contains("robbed you")); i++) ModLoader.tick(game.server);
        thief.hurt(player.serverLevel().damageSources().playerAttack(bob), 2);
        assertTrue(game.lines.stream().anyMatch(l -> l.contains("robbed you")));
        // Bob's strike on the thief left him with no crime record.
        assertFalse(CrimeWorldData.get(game.server).recordsForOffender(bob.getUUID()).iterator().hasNext());
    }

    @Test
    void anArmedPlayerIsNotMugged() {
        player.getInventory().add(new ItemStack(Items.IRON_SWORD));
        // The emeralds went into slot 0, so the added sword goes into slot 1. Selecting slot 1
        // puts the sword in the main hand.
        player.getInventory().selected = 1;
        for (int i = 0; i < 400; i++) ModLoader.tick(game.server);
        assertEquals(20L, Currencies.active().balance(player));
    }

    @Test
    void aGuardAtTheVictimsSideKeepsTheThiefAway() {
        // A guard one block west of the player, on the side away from the thief.
        villager("mca:guard", -1);
        for (int i = 0; i < 400; i++) ModLoader.tick(game.server);
        assertEquals(20L, Currencies.active().balance(player));
        // A squared distance above 9 means the thief stayed more than three blocks from the
        // player.
        assertTrue(thief.distanceToSqr(player) > 9.0);
    }

    /**
     * Creates a villager of the given profession, offset along x from the player, and adds it to
     * the player's level.
     */
    private VillagerEntityMCA villager(String profession, double dx) {
        VillagerEntityMCA villager = VillagerEntityMCA.TYPE.create(player.serverLevel());
        villager.setProfessionId(profession);
        villager.setPos(player.getX() + dx, player.getY(), player.getZ());
        player.serverLevel().addFreshEntity(villager);
        return villager;
    }
}
