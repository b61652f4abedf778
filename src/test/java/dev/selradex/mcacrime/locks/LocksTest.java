/*
 * Locks as players work them on a safe: a padlock is fitted, its owner cuts a key and locks it, a
 * stranger is kept out and picks it open - which is tampering with the owner's lock - and a key
 * ring opens a lock only with a key of the lock's current cut.
 */
package dev.selradex.mcacrime.locks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.block.entity.SafeBlockEntity;
import dev.selradex.mcacrime.crime.type.CrimeIds;
import dev.selradex.mcacrime.item.CrimeItems;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LocksTest {

    private static final BlockPos FLOOR = new BlockPos(0, 63, 0);
    /**
     * The safe occupies the block above the stone floor and is placed there by Alex in setup.
     */
    private static final BlockPos SAFE = FLOOR.above();

    private GameSession game;
    private ServerLevel level;
    private ServerPlayer bob;
    private ServerPlayer alex;
    private CrimeWorldData data;

    @BeforeEach
    void start() throws Exception {
        game = new GameSession();
        level = game.server.overworld();
        level.setBlock(FLOOR, Blocks.STONE.defaultBlockState(), 18);
        bob = game.join("Bob", 0);
        alex = game.join("Alex", 0);
        // Both players stand north of the safe, matching the north face that every click in use()
        // hits.
        alex.teleportTo(level, 0.5, 64, -1.5, 0, 0);
        bob.teleportTo(level, 1.5, 64, -1.5, 0, 0);
        data = CrimeWorldData.get(game.server);
        alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CrimeItems.SAFE.get()));
        // The safe item is used on the floor's top face, so the safe lands at SAFE.
        alex.getMainHandItem().getItem().useOn(new UseOnContext(alex, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(FLOOR), Direction.UP, FLOOR, false)));
    }

    @AfterEach
    void stop() {
        game.close();
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(McaCrime.id(id));
    }

    /** Right-clicks the safe with {@code held} in hand (kept in the hand afterwards). */
    private List<String> use(ServerPlayer player, ItemStack held) {
        // The given stack goes into the hand as it is, so changes the click makes to it, such as a
        // pick's count, can be read from it afterwards.
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        int from = game.lines.size();
        // The click goes through the block state's use. The returned lines are only those printed
        // during that click.
        level.getBlockState(SAFE).use(level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(SAFE), Direction.NORTH, SAFE, false));
        return List.copyOf(game.lines.subList(from, game.lines.size()));
    }

    private LockRecord lock() {
        // The lock is read from the safe's block entity against the world data. orElseThrow fails
        // the test if no padlock is fitted.
        return ((SafeBlockEntity) level.getBlockEntity(SAFE)).lock(data).orElseThrow();
    }

    @Test
    void theOwnerLocksTheSafeAndAStrangerPicksItOpenAsACrime() {
        // A freshly fitted padlock belongs to whoever fitted it and starts unlocked.
        assertEquals(List.of("[Alex action bar] The padlock is fitted. Use a blank key on it to cut its key."),
                use(alex, new ItemStack(item("padlock"))));
        assertEquals(alex.getUUID(), lock().owner());
        assertFalse(lock().locked());
        assertEquals(List.of("[Alex action bar] A key is cut for this lock."), use(alex, new ItemStack(item("key"))));
        // The cut key is looked up in the main inventory, which includes the hand slot it was cut
        // in.
        ItemStack key = alex.getInventory().items.stream().filter(stack -> stack.is(item("key"))).findFirst().orElseThrow();
        assertEquals(List.of("[Alex action bar] Locked."), use(alex, key));

        assertEquals(List.of("[Bob action bar] It is locked."), use(bob, ItemStack.EMPTY));
        assertEquals(List.of("[Bob action bar] Only the lock's owner can cut a key for it."),
                use(bob, new ItemStack(item("key"))));
        // Pins are set one click at a time; a slip drops them, but the pick survives.
        ItemStack pick = new ItemStack(item("lockpick"));
        List<String> said = new ArrayList<>();
        // The 400-click cap ends the loop if the lock never opens, so the assertions fail instead
        // of the test hanging. The loop also stops as soon as the lock reports unlocked.
        for (int click = 0; click < 400 && lock().locked(); click++) {
            said.addAll(use(bob, pick));
        }
        assertEquals("[Bob action bar] The lock gives way.", said.get(said.size() - 1));
        // Passing the message for pin 5 of 6 shows the pins were set one by one before the lock
        // gave way.
        assertTrue(said.contains("[Bob action bar] Pin 5 of 6 set."), said.toString());
        assertFalse(lock().locked());
        assertEquals(1, pick.getCount());
        List<CrimeRecord> crimes = new ArrayList<>();
        data.recordsForOffender(bob.getUUID()).forEach(crimes::add);
        // Picking the lock files exactly one crime against Bob, of type lock tampering, with Alex
        // recorded as the lock's owner.
        assertEquals(List.of(CrimeIds.LOCK_TAMPERING), crimes.stream().map(CrimeRecord::type).toList());
        assertEquals(alex.getUUID().toString(), crimes.get(0).context().get("lock_owner"));
    }

    @Test
    void aKeyRingOpensOnlyWithAKeyOfTheLocksCurrentCut() {
        use(alex, new ItemStack(item("padlock")));
        ItemStack ring = new ItemStack(item("key_ring"));
        // A binding one revision ahead of the lock is still refused. The revision must match the
        // lock's current cut exactly.
        KeyRingBindings.add(ring, new KeyBinding(lock().lockId(), lock().bindingRevision() + 1), 16);
        assertEquals(List.of("[Alex action bar] That key does not fit this lock."), use(alex, ring));
        KeyRingBindings.replace(ring, new KeyBinding(lock().lockId(), lock().bindingRevision()));
        // A ring left in the safe keeps its keys through a restart.
        ((SafeBlockEntity) level.getBlockEntity(SAFE)).setItem(0, ring);
        // After the reload, the player, level and world data are fetched again because the old
        // references belong to the server that was shut down.
        game.reload();
        alex = game.join("Alex", 0);
        level = game.server.overworld();
        data = CrimeWorldData.get(game.server);
        // Locking the safe with the ring taken out of it shows the key binding was saved and
        // loaded with the safe's contents.
        assertEquals(List.of("[Alex action bar] Locked."),
                use(alex, ((SafeBlockEntity) level.getBlockEntity(SAFE)).removeItemNoUpdate(0)));
        assertTrue(lock().locked());
    }
}
