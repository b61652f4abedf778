/*
 * The runtime rules of reinforced prison blocks: they always hold against pistons, and a block
 * broken inside a jail that JailCommissioning generated drops nothing, so a generated jail cannot be
 * mined for its materials.
 */
package dev.selradex.mcacrime.block.prison;

import dev.selradex.mcacrime.facility.PermanentJail;
import dev.selradex.mcacrime.facility.PermanentJailStore;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/** Rules for reinforced prison blocks. */
public final class ReinforcedPolicy {
    private ReinforcedPolicy() {
    }

    /** Reinforced blocks cannot be pushed or pulled by pistons. */
    public static boolean resistsPistons() {
        return true;
    }

    /** Whether the block being broken lies inside a commissioned (generated) jail. */
    public static boolean generatedCellBlock(LootParams.Builder params) {
        ServerLevel level = params.getLevel();
        Vec3 origin = params.getOptionalParameter(LootContextParams.ORIGIN);
        if (origin == null) return false;
        PermanentJailStore store = CrimeWorldData.get(level.getServer()).store(PermanentJailStore.class);
        BlockPos pos = BlockPos.containing(origin);
        for (PermanentJail jail : store.jails()) {
            if (jail.origin() == PermanentJail.Origin.COMMISSIONED && jail.contains(level.dimension().location(), pos)) {
                return true;
            }
        }
        return false;
    }
}
