/*
 * The detention devices as a player builds and works them: a pillory placed from its item locks in
 * whoever stands at it and lets a crouching prisoner break out; a guillotine set on the pillory
 * carries out an unlawful strike after the two pulls; a gallows is built three high; and each
 * impossible placement is answered with its reason.
 */
package dev.selradex.mcacrime.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.detention.DetentionService;
import dev.selradex.mcacrime.item.CrimeItems;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test lays a small stone floor and adds Bob and Alex. Alex stands north of the device spot
 * and performs every placement and use.
 */
class DetentionDevicesTest {

    /**
     * The devices stand on this stone block, so their lowest part is at (0,64,0).
     */
    private static final BlockPos FLOOR = new BlockPos(0, 63, 0);
    private static final BlockPos DEVICE = FLOOR.above();

    private GameSession game;
    private ServerLevel level;
    private ServerPlayer alex;
    private ServerPlayer bob;

    @BeforeEach
    void start() throws Exception {
        game = new GameSession();
        level = game.server.overworld();
        // The floor covers x and z from -3 to 3 at y 63; the test lays no floor at positions
        // outside it, such as (5,70,5).
        game.floor(new BlockPos(-3, 63, -3), new BlockPos(3, 63, 3), Blocks.STONE);
        bob = game.join("Bob", 0);
        alex = game.join("Alex", 0);
        // Alex stands three blocks north of the device, facing yaw 0.
        alex.teleportTo(level, 0.5, 64, -2.5, 0, 0);
    }

    @AfterEach
    void stop() {
        // One test lowers the breakout count and another allows unlawful use, so both are set back
        // here.
        McaCrimeConfig.COMMON.pilloryBreakoutTransitions.set(20);
        McaCrimeConfig.COMMON.allowUnlawfulDeviceUse.set(false);
        game.close();
    }

    /** Places the item against the top of {@code on}, as a right-click with it in hand does. */
    private List<String> place(ItemLike item, BlockPos on) {
        // Only lines added from this index on are returned, so each helper reports just what its
        // own action produced.
        int from = game.lines.size();
        alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // The hit is on the top face of on, so the item places its block at on.above().
        alex.getMainHandItem().getItem().useOn(new UseOnContext(alex, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(on), Direction.UP, on, false)));
        // A copy, so lines added later do not change the returned list.
        return List.copyOf(game.lines.subList(from, game.lines.size()));
    }

    /** Right-clicks the block with an empty hand. */
    private List<String> use(BlockPos pos) {
        int from = game.lines.size();
        // An empty hand makes the use go to the block itself rather than to an item's effect.
        alex.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        level.getBlockState(pos).use(level, alex, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        return List.copyOf(game.lines.subList(from, game.lines.size()));
    }

    private List<String> tick(int ticks) {
        int from = game.lines.size();
        // Each pass runs one server tick.
        for (int i = 0; i < ticks; i++) ModLoader.tick(game.server);
        return List.copyOf(game.lines.subList(from, game.lines.size()));
    }

    /** Puts Bob on the pillory's standing spot and has Alex lock him in (a capture asks twice). */
    private void lockBobIn() {
        place(CrimeItems.PILLORY.get(), FLOOR);
        // The standing spot depends on the facing of the placed pillory, so it is read from the
        // placed state rather than fixed.
        Vec3 spot = PilloryBlock.standingPosition(level.getBlockState(DEVICE).getValue(PilloryBlock.FACING), DEVICE);
        bob.teleportTo(level, spot.x, spot.y, spot.z, 0, 0);
        // Bob is also marked as on the ground, in addition to being moved onto the spot.
        bob.setOnGround(true);
        // The first use, on the upper half, only asks for confirmation. The second use, on the
        // lower half, completes the lock, so either half takes the use.
        assertTrue(use(DEVICE.above()).get(0).contains("Do it again to confirm"));
        assertEquals(List.of("[Alex action bar] Bob is locked in the pillory."), use(DEVICE));
    }

    @Test
    void thePilloryHoldsItsPrisonerUntilTheCrouchingBreaksTheBoards() {
        // A count of four keeps the crouch loop below short.
        McaCrimeConfig.COMMON.pilloryBreakoutTransitions.set(4);
        lockBobIn();
        // DEVICE.above() is the upper half, and it shows CLOSED as well.
        assertEquals(DoubleBlockHalf.UPPER, level.getBlockState(DEVICE.above()).getValue(PilloryBlock.HALF));
        assertTrue(level.getBlockState(DEVICE.above()).getValue(PilloryBlock.CLOSED));
        // The prisoner is pinned to the spot.
        bob.teleportTo(level, 2.5, 64, 2.5, 0, 0);
        tick(2);
        assertEquals(DEVICE, bob.blockPosition());
        // Crouch, stand, crouch, stand: the fourth change breaks out.
        for (int i = 1; i <= 4; i++) {
            // i=1 crouch, 2 stand, 3 crouch, 4 stand. That is four state changes, one per tick,
            // and it matches the lowered count of 4.
            bob.setShiftKeyDown(i % 2 == 1);
            tick(1);
        }
        assertFalse(level.getBlockState(DEVICE).getValue(PilloryBlock.CLOSED));
        // The detention record for Bob is gone, not just the block's closed state.
        assertTrue(DetentionService.forSubject(CrimeWorldData.get(game.server), bob.getUUID()).isEmpty());
    }

    @Test
    void aClosedPilloryOpensAgainOnARightClick() {
        lockBobIn();
        // A right-click on the upper half of a locked pillory releases Bob at once, with no
        // confirmation step.
        assertEquals(List.of("[Alex action bar] Bob is released from the pillory."), use(DEVICE.above()));
        assertFalse(level.getBlockState(DEVICE.above()).getValue(PilloryBlock.CLOSED));
        // Breaking the pillory takes both halves.
        level.destroyBlock(DEVICE.above(), false);
        assertTrue(level.getBlockState(DEVICE).isAir());
    }

    @Test
    void theGuillotineStrikesAnUnlawfulVictimOnlyAfterTheSecondPull() {
        // Unlawful use is allowed so the strike below can go ahead; stop turns it off again.
        McaCrimeConfig.COMMON.allowUnlawfulDeviceUse.set(true);
        // The guillotine is placed on the pillory's upper half, so its block sits two above the
        // device.
        BlockPos blade = DEVICE.above(2);
        place(CrimeItems.PILLORY.get(), FLOOR);
        place(CrimeItems.GUILLOTINE.get(), DEVICE.above());
        // The guillotine takes on the facing of the pillory below it.
        assertEquals(level.getBlockState(DEVICE).getValue(PilloryBlock.FACING),
                level.getBlockState(blade).getValue(GuillotineBlock.FACING));
        // With nobody held it refuses. It is then destroyed so a new one can go on after Bob is
        // locked in.
        assertEquals(List.of("[Alex action bar] Nobody is held in the pillory below."), use(blade));
        level.destroyBlock(blade, false);
        lockBobIn();
        place(CrimeItems.GUILLOTINE.get(), DEVICE.above());
        // The first pull only warns; the second pull carries out the strike.
        assertTrue(use(blade).get(0).contains("would be murder"));
        assertEquals(List.of("[Alex action bar] You murder Bob."), use(blade));
        // Bob is still alive 10 ticks after the second pull and dead by 30 ticks, so the kill
        // comes some ticks after the pull rather than at once.
        tick(10);
        assertTrue(bob.isAlive());
        tick(20);
        assertFalse(bob.isAlive());
        BlockState down = level.getBlockState(blade);
        // The blade block ends both down and bloody.
        assertTrue(down.getValue(GuillotineBlock.BLADE_DOWN) && down.getValue(GuillotineBlock.BLOODY));
    }

    @Test
    void eachImpossiblePlacementNamesItsReason() {
        // Stone directly above the device spot leaves just one free block above the floor.
        level.setBlock(new BlockPos(0, 65, 0), Blocks.STONE.defaultBlockState(), 18);
        assertEquals(List.of("[Alex action bar] A pillory needs a free block above."), place(CrimeItems.PILLORY.get(), FLOOR));
        assertEquals(List.of("[Alex action bar] A gallows needs two free blocks above."), place(CrimeItems.GALLOWS.get(), FLOOR));
        // (5,70,5) lies away from the laid floor, so both the pillory and the snare are refused
        // for lack of solid ground.
        assertEquals(List.of("[Alex action bar] A pillory needs solid ground."), place(CrimeItems.PILLORY.get(), new BlockPos(5, 70, 5)));
        // FLOOR.east() has no pillory on it, so the guillotine is refused.
        assertEquals(List.of("[Alex action bar] A guillotine must stand on a pillory."), place(CrimeItems.GUILLOTINE.get(), FLOOR.east()));
        assertEquals(List.of("[Alex action bar] A cord snare needs solid ground."), place(CrimeItems.CORD_SNARE.get(), new BlockPos(5, 70, 5)));
        // With room, the gallows stands three high.
        place(CrimeItems.GALLOWS.get(), FLOOR.east());
        assertEquals(GallowsBlock.Part.UPPER, level.getBlockState(DEVICE.east().above(2)).getValue(GallowsBlock.PART));
    }
}
