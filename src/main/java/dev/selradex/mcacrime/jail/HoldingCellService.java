/*
 * Temporary holding cells: where the server builds them (buildHoldingCell), a ring of reinforced
 * bars two blocks high around the prisoner's stand, placed only where there was air. The cell is
 * remembered in the world data so that dismantling removes exactly the bars it placed.
 */
package dev.selradex.mcacrime.jail;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.block.CrimeBlocks;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;

/** Building, finding and dismantling holding cells. */
public final class HoldingCellService {

    private HoldingCellService() {}

    private static HoldingCellStore store(MinecraftServer server) {
        return CrimeWorldData.get(server).store(HoldingCellStore.class);
    }

    static boolean enabled() {
        try {
            return McaCrimeConfig.COMMON.buildHoldingCell.get();
        } catch (IllegalStateException notLoaded) {
            return false;
        }
    }

    /** Builds the cell around {@code stand} when the server builds holding cells. */
    public static void build(ServerLevel level, UUID prisoner, BlockPos stand) {
        if (!enabled()) {
            return;
        }
        List<BlockPos> placed = new ArrayList<>();
        for (int dy = 0; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pos = stand.offset(dx, dy, dz);
                    if ((dx != 0 || dz != 0) && level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, CrimeBlocks.REINFORCED_BARS.get().defaultBlockState(), 3);
                        placed.add(pos);
                    }
                }
            }
        }
        store(level.getServer()).put(new HoldingCell(prisoner, stand.immutable(), level.dimension().location(),
                placed, level.getGameTime()));
    }

    @Nullable
    public static HoldingCell existingFor(MinecraftServer server, UUID prisoner) {
        return store(server).get(prisoner);
    }

    /** Forgets the prisoner's cell and removes the bars it placed that still stand. */
    public static void releaseAndDismantle(MinecraftServer server, ServerPlayer player) {
        HoldingCell cell = store(server).remove(player.getUUID());
        ServerLevel level = cell == null ? null : JailService.resolveLevel(server, cell.dim());
        if (level == null) {
            return;
        }
        for (BlockPos pos : cell.placed()) {
            if (level.getBlockState(pos).is(CrimeBlocks.REINFORCED_BARS.get())) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }
}
