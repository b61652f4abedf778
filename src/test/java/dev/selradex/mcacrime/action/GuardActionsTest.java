/*
 * The guard actions of the villager crime menu as a player meets them: asking a guard for the menu
 * offers enlisting while the player holds no commission, hides it once they serve, and shows it
 * blocked with the reason after a revocation; a guard who is asleep offers nothing. Pressing enlist
 * on the menu that the villager screen's Crime button opens makes the player a guard. An officer on duty who interviews the
 * witness of a crime, through the Crime button on the villager's interaction screen, finds the
 * offender's arrest on the board, unless the offender was masked.
 */
package dev.selradex.mcacrime.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.client.ClientActionData;
import dev.selradex.mcacrime.guard.GuardCommission;
import dev.selradex.mcacrime.guard.GuardService;
import dev.selradex.mcacrime.guard.GuardStore;
import dev.selradex.mcacrime.guard.GuardTask;
import dev.selradex.mcacrime.item.CrimeItems;
import dev.selradex.mcacrime.item.MaskVariant;
import dev.selradex.mcacrime.network.ActionMenuS2CPacket;
import dev.selradex.mcacrime.network.CrimeNetwork;
import dev.selradex.mcacrime.network.RequestActionMenuC2SPacket;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.List;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.server.world.data.Building;
import net.conczin.mca.server.world.data.Village;
import net.conczin.mca.server.world.data.VillageManager;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test starts from a new session with Alex, a village with id 3 named Oakdale, and one guard
 * villager added to it as a resident. The guard service flag is switched on here and switched off
 * again in stop.
 */
class GuardActionsTest {

    private GameSession game;
    private ServerPlayer player;
    private VillagerEntityMCA guard;
    /**
     * The village is kept in a field so the interview helper can add its victim to the same
     * village as the guard.
     */
    private Village village;

    @BeforeEach
    void start() throws Exception {
        game = new GameSession();
        // The config flag is shared static state, so stop sets it back to false. Otherwise it
        // would still be on in later tests.
        McaCrimeConfig.COMMON.guardServiceEnabled.set(true);
        // Clears any menu that an earlier test left in the client cache, so the first menu() call
        // cannot read an old reply.
        ClientActionData.clear();
        player = game.join("Alex", 3);
        // The bounds run from (-20,-5,-20) to (20,20,20), and the house at (5,0,5)-(9,4,9) lies
        // inside them.
        village = new Village(3, "Oakdale", BlockPos.ZERO, new BlockPos(-20, -5, -20), new BlockPos(20, 20, 20));
        village.addBuilding(new Building("house", new BlockPos(5, 0, 5), new BlockPos(9, 4, 9)));
        // The village is registered with the level's manager before any resident is added to it.
        VillageManager.get(player.serverLevel()).add(village);
        guard = VillagerEntityMCA.TYPE.create(player.serverLevel());
        // The tests rely on this villager having the guard profession id.
        guard.setProfessionId("mca:guard");
        guard.setPos(player.getX() + 2, player.getY(), player.getZ());
        // The guard must be in the level so that interact and the UUID lookups in menu() can reach
        // it.
        player.serverLevel().addFreshEntity(guard);
        village.addResident(guard);
    }

    @AfterEach
    void stop() {
        McaCrimeConfig.COMMON.guardServiceEnabled.set(false);
        game.close();
    }

    @Test
    void enlistingFollowsTheStoredCommission() {
        // With no commission, the menu holds exactly one row: enlist, enabled, with an empty
        // reason key.
        assertEquals(List.of(new ActionMenuS2CPacket.Row(CrimeActionIds.GUARD_ENLIST, true, "")), menu());
        // Appointing Alex gives him a commission, and the enlist row is then gone, leaving an
        // empty list rather than a disabled row.
        game.run(player, "/crime guard appoint Alex 3");
        assertEquals(List.of(), menu());
        // After revocation the row comes back disabled, carrying the translation key that gives
        // the reason.
        game.run(player, "/crime guard revoke Alex");
        assertEquals(List.of(new ActionMenuS2CPacket.Row(CrimeActionIds.GUARD_ENLIST, false, "mcacrime.guard.join.revoked")),
                menu());
    }

    @Test
    void aSleepingGuardOrADisabledServiceOffersNothing() {
        // While the guard sleeps, the menu must hold no rows at all, not just no enlist row.
        guard.startSleeping(guard.blockPosition());
        assertTrue(menu().isEmpty());
        // The guard is woken first, so the second empty result can only come from the disabled
        // service.
        guard.stopSleeping();
        McaCrimeConfig.COMMON.guardServiceEnabled.set(false);
        assertTrue(menu().isEmpty());
    }

    @Test
    void pressingEnlistOnTheOpenedMenuMakesThePlayerAGuard() {
        // Right-clicking the guard opens its screen on the client. The two clicks select the Crime
        // button and then the enlist entry by their visible labels. Each click is asserted, so a
        // missing button fails here rather than at the commission check.
        guard.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(Minecraft.getInstance().screen.standInClick("Crime"));
        assertTrue(Minecraft.getInstance().screen.standInClick("Enlist in the guard"));
        // The status is read straight from the world's guard store, so this checks the server side
        // and not just what the menu shows.
        assertEquals(GuardCommission.Status.ACTIVE, CrimeWorldData.get(game.server).store(GuardStore.class)
                .commission(player.getUUID()).status());
    }

    @Test
    void interviewingAWitnessFromItsCrimeButtonPostsTheOffendersArrest() {
        // Without a mask, the interview leads to an arrest task naming Bob.
        assertTrue(arrestPostedAfterInterview(false));
    }

    @Test
    void aMaskedOffenderIsNotNamedForArrestByTheInterview() {
        // The same steps with a half mask on Bob give no arrest task naming him.
        assertFalse(arrestPostedAfterInterview(true));
    }

    /** Bob hurts a villager, masked or not; Alex on duty interviews it from its Crime button. */
    private boolean arrestPostedAfterInterview(boolean masked) {
        ServerPlayer bob = game.join("Bob", 0);
        // The mask goes into Bob's head slot before the attack, so he is wearing it when the crime
        // happens.
        if (masked) bob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(CrimeItems.MASKS.get(MaskVariant.HALF_MASK).get()));
        // The victim is a plain villager placed one block east and one block south of Alex, and
        // added to the same village as the guard.
        VillagerEntityMCA victim = VillagerEntityMCA.TYPE.create(player.serverLevel());
        victim.setPos(player.getX() + 1, player.getY(), player.getZ() + 1);
        player.serverLevel().addFreshEntity(victim);
        village.addResident(victim);
        // The damage source is a player attack by Bob dealing 2 damage, which gives the arrest
        // check below an offender UUID to match.
        victim.hurt(player.serverLevel().damageSources().playerAttack(bob), 2);
        game.join("Alex", 3);
        // Alex is appointed and then put on duty before the board is read for the interview task.
        game.run(player, "/crime guard appoint Alex 3");
        game.run(player, "/crime guard duty on");
        // Takes the first interview task; orElseThrow fails the test if the attack posted none.
        GuardTask interview = GuardService.board(player).stream()
                .filter(task -> task.kind() == GuardTask.Kind.INTERVIEW).findFirst().orElseThrow();
        game.run(player, "/crime guard accept " + interview.shortId());
        // The interview's subject is looked up as an entity in Alex's level, and interacting with
        // it opens that villager's screen for the two clicks.
        player.serverLevel().getEntity(interview.subject()).interact(player, InteractionHand.MAIN_HAND);
        assertTrue(Minecraft.getInstance().screen.standInClick("Crime"));
        assertTrue(Minecraft.getInstance().screen.standInClick("Interview"));
        // Counts only arrest tasks whose subject is Bob's UUID; arrest tasks for anyone else do
        // not make this true.
        return GuardService.board(player).stream()
                .anyMatch(task -> task.kind() == GuardTask.Kind.ARREST && bob.getUUID().equals(task.subject()));
    }

    private List<ActionMenuS2CPacket.Row> menu() {
        // Clearing first means orElseThrow below fails if no reply came, instead of returning an
        // older menu.
        ClientActionData.clear();
        // The menu is requested by the guard's UUID, and the reply is read from ClientActionData
        // immediately after this send returns.
        CrimeNetwork.sendToServer(new RequestActionMenuC2SPacket(guard.getUUID()));
        return ClientActionData.menu().orElseThrow().rows();
    }
}
