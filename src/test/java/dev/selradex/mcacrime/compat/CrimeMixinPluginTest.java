/*
 * The mixin plugin as the loader drives it when the Locks mod's lock-picking menu loads: the pick
 * hooks land in the menu, so a stranger who picks the Locks lock on the owner's padlocked safe is
 * charged with lock tampering, while the owner picking her own is not.
 */
package dev.selradex.mcacrime.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.crime.type.CrimeIds;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.locks.ForeignPickHook;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

class CrimeMixinPluginTest {

    /** Uses the item on the block: through the block, or (crouching) the item alone. */
    private static void use(ServerPlayer player, String item, BlockPos pos, boolean crouching) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item)), 64));
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        if (crouching) {
            player.getMainHandItem().getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
        } else {
            player.serverLevel().getBlockState(pos).use(player.serverLevel(), player, InteractionHand.MAIN_HAND, hit);
        }
    }

    /** Opens the lock-picking menu and tries the pins in turn, as its pin buttons do, until the lock opens. */
    private static void pick(ServerPlayer player, BlockPos pos) {
        use(player, "locks:lock_pick", pos, true);
        for (int tries = 0; tries < 16; tries++) {
            player.containerMenu.clickMenuButton(player, tries % 4);
        }
        player.closeContainer();
    }

    @Test
    void picksOfTheLocksModsLockAreJudgedThroughTheInjectedHooks() throws Exception {
        ModList.get().mods.put(ForeignPickHook.PROVIDER, "1.0.0");
        try (GameSession game = new GameSession()) {
            ServerLevel level = game.server.overworld();
            ServerPlayer alex = game.join("Alex", 0);
            ServerPlayer bob = game.join("Bob", 0);
            assertTrue(LocksReforgedBridge.status().startsWith("pick hook: applied (commit-method (1.7.5+))"));
            List<BlockPos> safes = List.of(new BlockPos(0, 64, 0), new BlockPos(2, 64, 0));
            for (BlockPos safe : safes) {
                level.setBlock(safe.below(), Blocks.STONE.defaultBlockState(), 18);
                use(alex, "mcacrime:safe", safe.below(), true);
                use(alex, "mcacrime:padlock", safe, false);
                use(alex, "locks:lock", safe, true);
            }

            pick(alex, safes.get(0));
            pick(bob, safes.get(1));
            CrimeWorldData data = CrimeWorldData.get(game.server);
            assertFalse(data.recordsForOffender(alex.getUUID()).iterator().hasNext());
            List<CrimeRecord> crimes = new ArrayList<>();
            data.recordsForOffender(bob.getUUID()).forEach(crimes::add);
            assertEquals(List.of(CrimeIds.LOCK_TAMPERING), crimes.stream().map(CrimeRecord::type).toList());
            assertEquals("locks", crimes.get(0).context().get("lock_provider"));
            assertEquals(alex.getUUID().toString(), crimes.get(0).context().get("lock_owner"));
        } finally {
            ModList.get().mods.remove(ForeignPickHook.PROVIDER);
        }
    }
}
