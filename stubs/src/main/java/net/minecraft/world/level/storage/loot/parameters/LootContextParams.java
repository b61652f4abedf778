/* Plain stand-in for the host (Minecraft), written from the mod's callers: the loot parameters the host fills when a block is broken. */
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class LootContextParams {
    public static final LootContextParam<Vec3> ORIGIN = create("origin");
    public static final LootContextParam<BlockState> BLOCK_STATE = create("block_state");
    public static final LootContextParam<BlockEntity> BLOCK_ENTITY = create("block_entity");
    public static final LootContextParam<Entity> THIS_ENTITY = create("this_entity");

    private static <T> LootContextParam<T> create(String id) { return new LootContextParam<>(ResourceLocation.withDefaultNamespace(id)); }
}
