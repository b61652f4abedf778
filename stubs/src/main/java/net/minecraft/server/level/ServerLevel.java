/* Plain stand-in for the host, written from the mod's callers: a server-side level that knows its server, its players and its saved data, and keeps its blocks and its game and day time on disk. */
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Path blocksFile;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        String dir = dimension == Level.OVERWORLD ? "data"
                : "dimensions/" + dimension.location().getNamespace() + "/" + dimension.location().getPath() + "/data";
        this.dataStorage = new DimensionDataStorage(server.getWorldDir().resolve(dir), server.registryAccess());
        this.blocksFile = server.getWorldDir().resolve(dir).resolveSibling("blocks.dat");
        loadBlocks();
    }

    /** Host-internal: writes the level's blocks, block entities and time, which a new server on the same folder reads back. */
    public void saveBlocks() {
        ListTag list = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("pos", pos.asLong());
            entry.put("state", NbtUtils.writeBlockState(state));
            BlockEntity be = blockEntities.get(pos);
            if (be != null) entry.put("entity", be.saveWithoutMetadata(registryAccess()));
            list.add(entry);
        });
        CompoundTag root = new CompoundTag();
        root.put("blocks", list);
        root.putLong("gameTime", getGameTime());
        root.putLong("dayTime", getDayTime());
        try { NbtIo.write(root, blocksFile); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private void loadBlocks() {
        if (!Files.exists(blocksFile)) return;
        try {
            CompoundTag root = NbtIo.read(blocksFile);
            setGameTime(root.getLong("gameTime"));
            setDayTime(root.getLong("dayTime"));
            for (Tag tag : root.getList("blocks", Tag.TAG_COMPOUND)) {
                CompoundTag entry = (CompoundTag) tag;
                BlockPos pos = BlockPos.of(entry.getLong("pos"));
                BlockState state = NbtUtils.readBlockState(registryAccess().lookupOrThrow(Registries.BLOCK), entry.getCompound("state"));
                blocks.put(pos, state);
                if (state.getBlock() instanceof EntityBlock block && entry.contains("entity")) {
                    BlockEntity be = block.newBlockEntity(pos, state);
                    setBlockEntity(be);
                    be.loadWithComponents(entry.getCompound("entity"), registryAccess());
                }
            }
        } catch (IOException e) { throw new UncheckedIOException(e); }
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
