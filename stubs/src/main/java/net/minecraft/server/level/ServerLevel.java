/* Plain stand-in for the host, written from the mod's callers: a server-side level that knows its server, its players and its saved data. */
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

import java.util.List;
import java.util.UUID;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        String dir = dimension == Level.OVERWORLD ? "data"
                : "dimensions/" + dimension.location().getNamespace() + "/" + dimension.location().getPath() + "/data";
        this.dataStorage = new DimensionDataStorage(server.getWorldDir().resolve(dir), server.registryAccess());
    }

    @Override public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public Entity getEntity(UUID id) {
        for (Entity e : entities) if (!e.isRemoved() && e.getUUID().equals(id)) return e;
        return null;
    }

    /** Host-internal: every entity in this level that is not removed. */
    public List<Entity> getAllEntities() { return entities.stream().filter(e -> !e.isRemoved()).toList(); }

    public List<ServerPlayer> players() { return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList(); }

    /** Host-internal: a leaving player is taken out of the level at once. */
    public void removePlayerImmediately(ServerPlayer player) { entities.remove(player); }

    /** Particles are not drawn; reports whether the player would have been sent them. */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance, double x, double y, double z,
                                                            int count, double dx, double dy, double dz, double speed) {
        return player.level() == this;
    }
}
