/*
 * The mod's working blocks as a player uses them: the cord snare armed with a restraint catches the
 * next one to step in; the safe opens its chest menu and shows itself open while in use; a style
 * button on the mask station's screen makes that mask from the inputs, taken from the result slot;
 * and a bunk's sleeper is told when the bunk is broken.
 */
package dev.selradex.mcacrime.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.client.screen.MaskStationScreen;
import dev.selradex.mcacrime.item.CrimeItems;
import dev.selradex.mcacrime.item.MaskVariant;
import dev.selradex.mcacrime.mask.MaskColors;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test lays a stone floor, puts Bob on the corner at (3.5,64,3.5) and Alex three blocks north
 * of the block spot.
 */
class WorkBlocksTest {

    /**
     * Every block is placed on this floor block, so it ends up at (0,64,0).
     */
    private static final BlockPos FLOOR = new BlockPos(0, 63, 0);
    private static final BlockPos BLOCK = FLOOR.above();

    private GameSession game;
    private ServerLevel level;
    private ServerPlayer alex;
    private ServerPlayer bob;

    @BeforeEach
    void start() throws Exception {
        game = new GameSession();
        level = game.server.overworld();
        game.floor(new BlockPos(-3, 63, -3), new BlockPos(3, 63, 3), Blocks.STONE);
        bob = game.join("Bob", 0);
        bob.teleportTo(level, 3.5, 64, 3.5, 0, 0);
        alex = game.join("Alex", 0);
        alex.teleportTo(level, 0.5, 64, -2.5, 0, 0);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    /**
     * The hit is always on FLOOR's top face, so every placement lands at BLOCK.
     */
    private void place(ItemLike item) {
        alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        alex.getMainHandItem().getItem().useOn(new UseOnContext(alex, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(FLOOR), Direction.UP, FLOOR, false)));
    }

    /** Right-clicks the block with {@code held} in the main hand. */
    private List<String> use(ServerPlayer player, ItemStack held) {
        int from = game.lines.size();
        // The held stack is set first, so the block's use sees the arming item or an empty hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        level.getBlockState(BLOCK).use(level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(BLOCK), Direction.NORTH, BLOCK, false));
        return List.copyOf(game.lines.subList(from, game.lines.size()));
    }

    private List<String> tick(int ticks) {
        int from = game.lines.size();
        for (int i = 0; i < ticks; i++) ModLoader.tick(game.server);
        return List.copyOf(game.lines.subList(from, game.lines.size()));
    }

    private List<ItemEntity> dropped() {
        // Any item entity within one block of BLOCK counts.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(BLOCK).inflate(1), item -> true);
    }

    @Test
    void anArmedSnareCatchesWhoeverStepsIntoIt() {
        place(CrimeItems.CORD_SNARE.get());
        // Using the cuffs on the snare arms it with them, and the snare names the payload in its
        // reply.
        assertEquals(List.of("[Alex action bar] The snare is armed with Locked Handcuffs."),
                use(alex, new ItemStack(CrimeItems.RESTRAINT_LOCKED_CUFFS.get())));
        assertTrue(level.getBlockState(BLOCK).getValue(CordSnareBlock.ARMED));
        // Bob's empty-handed use only reports the payload and its setter; it does not spring the
        // snare.
        assertEquals(List.of("[Bob action bar] The snare holds Locked Handcuffs, set by Alex."), use(bob, ItemStack.EMPTY));
        // Moving Bob onto the snare block is enough; the catch message reaches Alex after a single
        // tick.
        bob.teleportTo(level, 0.6, 64, 0.6, 0, 0);
        assertTrue(tick(1).contains("[Alex] Your snare caught Bob."));
        // A sprung snare is no longer armed, and a use then reports it as sprung.
        assertFalse(level.getBlockState(BLOCK).getValue(CordSnareBlock.ARMED));
        assertEquals(List.of("[Alex action bar] The snare has been sprung."), use(alex, ItemStack.EMPTY));
    }

    @Test
    void onlyTheOwnerGetsTheDisarmedPayloadBack() {
        place(CrimeItems.CORD_SNARE.get());
        use(alex, new ItemStack(CrimeItems.RESTRAINT_LOCKED_CUFFS.get()));
        // Bob crouches while using someone else's snare, which disarms it and drops the payload as
        // one item instead of giving it to him.
        bob.setShiftKeyDown(true);
        assertEquals(List.of("[Bob action bar] The snare is disarmed."), use(bob, ItemStack.EMPTY));
        assertEquals(1, dropped().size());
        use(alex, new ItemStack(CrimeItems.RESTRAINT_LOCKED_CUFFS.get()));
        alex.setShiftKeyDown(true);
        // Alex disarms his own snare while crouching and gets the cuffs into his inventory. The
        // drop count stays at 1, which is just Bob's earlier drop.
        use(alex, ItemStack.EMPTY);
        assertEquals(1, dropped().size());
        assertTrue(alex.getInventory().items.stream().anyMatch(stack -> stack.is(CrimeItems.RESTRAINT_LOCKED_CUFFS.get())));
    }

    @Test
    void theSafeShowsItselfOpenWhileInUseAndDropsItsContentsWhenBroken() {
        place(CrimeItems.SAFE.get());
        use(alex, ItemStack.EMPTY);
        // Using the safe opens a chest menu, so the cast holds.
        ChestMenu menu = (ChestMenu) alex.containerMenu;
        // Three diamonds go into slot 0 of the safe's container.
        menu.getContainer().setItem(0, new ItemStack(Items.DIAMOND, 3));
        assertTrue(level.getBlockState(BLOCK).getValue(SafeBlock.OPEN));
        alex.closeContainer();
        // Six ticks after closing, the safe shows closed again.
        tick(6);
        assertFalse(level.getBlockState(BLOCK).getValue(SafeBlock.OPEN));
        // Passing false drops no block item, yet the three diamonds still come out as one stack.
        level.destroyBlock(BLOCK, false);
        assertTrue(dropped().stream().anyMatch(item -> item.getItem().is(Items.DIAMOND) && item.getItem().getCount() == 3));
    }

    @Test
    void aStyleButtonOnTheMaskStationMakesThatMask() {
        place(CrimeItems.MASK_STATION.get());
        use(alex, ItemStack.EMPTY);
        assertTrue(Minecraft.getInstance().screen instanceof MaskStationScreen);
        List<Slot> slots = alex.containerMenu.slots;
        // Slots 0 to 2 take the paper, chain and red dye; result slot 3 stays empty until a style
        // is chosen.
        slots.get(0).set(new ItemStack(Items.PAPER));
        slots.get(1).set(new ItemStack(Items.CHAIN));
        slots.get(2).set(new ItemStack(DyeItem.byColor(DyeColor.RED)));
        assertTrue(slots.get(3).getItem().isEmpty());
        // The style button makes the mask, and the second click takes it from the result slot onto
        // the cursor.
        assertTrue(Minecraft.getInstance().screen.standInClick("Half Mask"));
        assertTrue(Minecraft.getInstance().screen.standInClick("3"));
        ItemStack mask = alex.containerMenu.getCarried();
        assertTrue(mask.is(CrimeItems.MASKS.get(MaskVariant.HALF_MASK).get()));
        // The dye colour from slot 2 is carried over to the mask.
        assertEquals(Optional.of(DyeColor.RED), MaskColors.standardOf(mask));
        // The paper, dye and result slots end up empty; slot 1 with the chain is not checked.
        assertTrue(slots.get(0).getItem().isEmpty() && slots.get(2).getItem().isEmpty() && slots.get(3).getItem().isEmpty());
    }

    @Test
    void aBunkTellsItsSleeperWhenItIsBroken() {
        place(CrimeItems.BUNK.get());
        // A bunk covers two blocks, and its second half is north or south of BLOCK depending on
        // its facing.
        assertTrue(level.getBlockState(BLOCK.south()).getBlock() instanceof BunkBlock
                || level.getBlockState(BLOCK.north()).getBlock() instanceof BunkBlock);
        // Bob's empty-handed use of the bunk makes him its sleeper.
        use(bob, ItemStack.EMPTY);
        int from = game.lines.size();
        // Breaking the half at BLOCK is enough to send Bob the message.
        level.destroyBlock(BLOCK, false);
        assertTrue(game.lines.subList(from, game.lines.size()).contains("[Bob] Your bunk is gone; it no longer holds your place."));
    }
}
