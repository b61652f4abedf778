/* Plain stand-in for the host (Minecraft), written from the mod's callers: the client's view of a server level; in one process it reads the server level's blocks, entities, time and recipes directly. */
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final Level source;

    public ClientLevel(Level source) {
        super(source.dimension(), true);
        this.source = source;
    }

    public Iterable<Entity> entitiesForRendering() { return List.copyOf(source.entities); }
    public RecipeManager getRecipeManager() { return source.getServer().getRecipeManager(); }
    @Override public RegistryAccess registryAccess() { return source.registryAccess(); }
    @Override public long getGameTime() { return source.getGameTime(); }
    @Override public BlockState getBlockState(BlockPos pos) { return source.getBlockState(pos); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return source.getBlockEntity(pos); }
    @Override public Entity getEntity(int id) { return source.getEntity(id); }
    @Override public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) { return source.getEntities(except, box, filter); }
}
