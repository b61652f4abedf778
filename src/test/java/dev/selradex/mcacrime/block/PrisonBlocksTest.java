/*
 * The reinforced prison blocks of a jail that /crime facility commission builds: its walls drop
 * nothing when broken and hold against pistons, while the same block placed by a player elsewhere
 * drops itself.
 */
package dev.selradex.mcacrime.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.block.prison.ReinforcedBlock;
import dev.selradex.mcacrime.facility.PermanentJail;
import dev.selradex.mcacrime.facility.PermanentJailStore;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import net.conczin.mca.server.world.data.Village;
import net.conczin.mca.server.world.data.VillageManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test lays a calcite floor and registers village 3 around the origin. Warden is placed at
 * the village centre and runs the commission command.
 */
class PrisonBlocksTest {

    private GameSession game;
    private ServerLevel level;
    private ServerPlayer op;

    @BeforeEach
    void start() throws Exception {
        game = new GameSession();
        level = game.server.overworld();
        // The floor spans -24 to 24 on x and z at y 63, wider than the village bounds of -20 to
        // 20.
        game.floor(new BlockPos(-24, 63, -24), new BlockPos(24, 63, 24), Blocks.CALCITE);
        VillageManager.get(level).add(new Village(3, "Oakdale", new BlockPos(0, 64, 0),
                new BlockPos(-20, 60, -20), new BlockPos(20, 80, 20)));
        op = game.join("Warden", 3);
        op.teleportTo(level, 0.5, 64, 0.5, 0, 0);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    /**
     * Counts every item entity within one block of pos, not only items of the broken block's type.
     */
    private int drops(BlockPos pos) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1), item -> true).size();
    }

    @Test
    void aGeneratedJailCannotBeMinedForItsBlocks() {
        // The command runs as Warden, who stands inside the village.
        game.run(op, "/crime facility commission Block");
        PermanentJail jail = CrimeWorldData.get(game.server).store(PermanentJailStore.class).jails().get(0);
        BlockPos wall = null;
        // The scan keeps the first reinforced block in the jail's bounds. betweenClosed reuses one
        // mutable position, so immutable() is needed to keep the value.
        for (BlockPos pos : BlockPos.betweenClosed(jail.min(), jail.max())) {
            if (wall == null && level.getBlockState(pos).getBlock() instanceof ReinforcedBlock) wall = pos.immutable();
        }
        // PushReaction.BLOCK means pistons can neither push nor pull this block.
        assertEquals(PushReaction.BLOCK, level.getBlockState(wall).getPistonPushReaction());
        // Passing true asks for drops, so zero items here shows the jail wall drops nothing.
        level.destroyBlock(wall, true);
        assertEquals(0, drops(wall));

        BlockPos outside = new BlockPos(20, 64, 20);
        // Flag 3 updates neighbours and sends the change to clients; this copy is not part of any
        // jail.
        level.setBlock(outside, CrimeBlocks.REINFORCED_STONE.get().defaultBlockState(), 3);
        level.destroyBlock(outside, true);
        // The same block type, outside a commissioned jail, drops at least one item when broken.
        assertTrue(drops(outside) > 0);
    }
}
