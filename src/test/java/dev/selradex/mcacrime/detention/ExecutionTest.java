/*
 * A lawful execution on the gallows as players work it: the condemned prisoner is secured, the
 * lever arms an order only for a condemned occupant and a permitted actor, and the drop falls after
 * the windup, which empties the gallows; an order whose ground goes during the windup is void.
 */
package dev.selradex.mcacrime.detention;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.block.GallowsBlock;
import dev.selradex.mcacrime.crime.type.CrimeIds;
import dev.selradex.mcacrime.item.CrimeItems;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.ledger.Resolution;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ExecutionTest {

    /**
     * The gallows is placed by using its item on the top face of FLOOR, so it stands on BASE one
     * block higher; the lever is used two blocks above BASE.
     */
    private static final BlockPos FLOOR = new BlockPos(0, 63, 0);
    private static final BlockPos BASE = FLOOR.above();
    private static final BlockPos LEVER = BASE.above(2);

    private GameSession game;
    private ServerLevel level;
    private ServerPlayer judge;
    private ServerPlayer bob;
    /**
     * Id of the capital case that condemnBob files; the pardon test looks the record up by it to
     * change its resolution.
     */
    private UUID crime;

    @BeforeEach
    void start() throws Exception {
        game = new GameSession();
        level = game.server.overworld();
        // A 7 by 7 calcite floor at y 63 around the origin gives the gallows item a solid top face
        // at FLOOR to be used on.
        game.floor(new BlockPos(-3, 63, -3), new BlockPos(3, 63, 3), Blocks.CALCITE);
        bob = game.join("Bob", 0);
        // Judge joins with 3 where Bob and, later, Sam join with 0; the lever tests show Judge may
        // order an execution and Sam may not.
        judge = game.join("Judge", 3);
        // Judge is placed two blocks north of the gallows, facing it, so the item use below acts
        // from outside the spot where the prisoner stands.
        judge.teleportTo(level, 0.5, 64, -2.5, 0, 0);
        judge.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CrimeItems.GALLOWS.get()));
        judge.getMainHandItem().getItem().useOn(new UseOnContext(judge, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(FLOOR), Direction.UP, FLOOR, false)));
        // Bob is put exactly where the gallows expects an occupant and marked on the ground so the
        // gallows' use finds him there.
        Vec3 spot = GallowsBlock.standingPosition(BASE);
        bob.teleportTo(level, spot.x, spot.y, spot.z, 0, 0);
        bob.setOnGround(true);
        // The first use's messages are dropped; only the second use is asserted to report Bob as
        // secured.
        use(judge, BASE);
        assertEquals(List.of("[Judge action bar] Bob is secured on the gallows."), use(judge, BASE));
    }

    @AfterEach
    void stop() {
        game.close();
    }

    /**
     * Empties the hand first so the click is a bare use of the block rather than an item use, and
     * returns only the chat lines the use produced, sliced from the line count taken beforehand
     * and copied.
     */
    private List<String> use(ServerPlayer player, BlockPos pos) {
        int from = game.lines.size();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        level.getBlockState(pos).use(level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        return List.copyOf(game.lines.subList(from, game.lines.size()));
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            ModLoader.tick(game.server);
        }
    }

    /** Bob killed a guard: an open capital case. */
    private void condemnBob() {
        // The record has KILL_GUARD as its type, Bob as offender, no victim and is UNRESOLVED,
        // which is what the lever treats as condemned.
        crime = UUID.randomUUID();
        CrimeWorldData.get(game.server).putRecord(new CrimeRecord(crime, CrimeIds.KILL_GUARD, bob.getUUID(), null,
                0L, Map.of(), null, Resolution.UNRESOLVED, null));
    }

    @Test
    void aCondemnedPrisonerIsHangedOnAnOrderArmedByAPermittedActor() {
        // Bob is secured but no case exists yet, so even the Judge's pull is refused.
        assertEquals(List.of("[Judge action bar] Bob is not condemned."), use(judge, LEVER));
        condemnBob();
        ServerPlayer bystander = game.join("Sam", 0);
        assertEquals(List.of("[Sam action bar] You may not order an execution."), use(bystander, LEVER));
        assertTrue(use(judge, LEVER).contains("[Judge action bar] Judge is pulling the lever on Bob!"));
        // The order is armed at the pull and checked against the current game time.
        assertTrue(ExecutionAuthorization.pending(bob.getUUID(), level.getGameTime()).isPresent());
        // The drop comes on the 40th tick after the pull: after 39 ticks Bob still lives, and one
        // more kills him and clears the pending order.
        tick(39);
        assertTrue(bob.isAlive());
        tick(1);
        assertFalse(bob.isAlive());
        assertTrue(ExecutionAuthorization.pending(bob.getUUID(), level.getGameTime()).isEmpty());
        // The gallows' next sweep finds the hanged prisoner dead and no longer holds them.
        tick(20);
        assertTrue(DetentionService.forSubject(CrimeWorldData.get(game.server), bob.getUUID()).isEmpty());
        // Once the trapdoor has closed, a villager goes up. Its body is gone 20 ticks after its
        // death, and the sweep must find it before that.
        tick(20);
        VillagerEntityMCA villager = VillagerEntityMCA.TYPE.create(level);
        Vec3 spot = GallowsBlock.standingPosition(BASE);
        villager.setPos(spot.x, spot.y, spot.z);
        level.addFreshEntity(villager);
        // Two uses, as in the setup, secure the villager.
        use(judge, BASE);
        use(judge, BASE);
        // A villager is not condemned: the drop is the unlawful one, pulled twice.
        McaCrimeConfig.COMMON.allowUnlawfulDeviceUse.set(true);
        use(judge, LEVER);
        assertTrue(use(judge, LEVER).contains("[Judge action bar] Judge is pulling the lever on Villager!"));
        tick(120);
        McaCrimeConfig.COMMON.allowUnlawfulDeviceUse.set(false);
        // After 120 ticks the villager has dropped and its body is gone, so the gallows reports
        // nobody standing there.
        assertEquals(List.of("[Judge action bar] Nobody is standing at the Gallows."), use(judge, BASE));
    }

    @Test
    void anOrderWhoseCaseIsPardonedDuringTheWindupIsVoid() {
        condemnBob();
        use(judge, LEVER);
        CrimeWorldData data = CrimeWorldData.get(game.server);
        // Pardons the case after the lever is pulled but before the windup ends.
        data.replaceRecord(data.recordById(crime).orElseThrow().withResolution(Resolution.PARDONED));
        int from = game.lines.size();
        // Forty ticks cover the full windup; the order is then found void and only the lines
        // written in that window are searched for the reason.
        tick(40);
        assertTrue(bob.isAlive());
        assertTrue(game.lines.subList(from, game.lines.size()).toString().contains("the prisoner is not condemned"),
                game.lines.subList(from, game.lines.size()).toString());
    }
}
