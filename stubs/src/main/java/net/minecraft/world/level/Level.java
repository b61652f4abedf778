/* Plain stand-in for the host (Minecraft), written from the mod's callers: a world: block states (air by default), block entities and entities by position, game/day time, and tick(). */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public final boolean f_46443_;
    public final RandomSource random = RandomSource.create();
    /** Host-internal world contents. */
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    public final List<Entity> entities = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType = new DimensionType(false, -64, 384, 384);
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    private long gameTime, dayTime;
    /** Host-internal: scheduled block ticks, the game time each is due at, by position. */
    private final Map<BlockPos, Long> blockTicks = new LinkedHashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) { this.dimension = dimension; this.f_46443_ = isClientSide; }

    public ResourceKey<Level> dimension() { return dimension; }
    public ResourceKey<Level> m_46472_() { return dimension(); }
    @Override public DimensionType dimensionType() { return dimensionType; }
    public boolean isClientSide() { return f_46443_; }
    public boolean m_5776_() { return isClientSide(); }
    public MinecraftServer getServer() { return null; }
    /** Sounds are not heard in the stand-in. */
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public MinecraftServer m_7654_() { return getServer(); }
    @Override public RegistryAccess registryAccess() { return getServer() != null ? getServer().registryAccess() : RegistryAccess.EMPTY; }
    public RandomSource getRandom() { return random; }
    public WorldBorder getWorldBorder() { return worldBorder; }
    public DamageSources damageSources() { return damageSources; }
    public long getGameTime() { return gameTime; }
    /** The stand-in world is always played on normal difficulty. */
    public Difficulty getDifficulty() { return Difficulty.NORMAL; }
    public long m_46467_() { return getGameTime(); }
    /** Host-internal: sets the game time, as loading the level's saved data does. */
    protected void setGameTime(long time) { gameTime = time; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }
    /**
     * Every position inside the build height counts as loaded here, while Minecraft also needs the
     * chunk there to be loaded.
     */
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }
    public boolean m_46749_(BlockPos pos) { return isLoaded(pos); }
    /** The stand-in has no lighting: every position is fully lit. */
    public int getMaxLocalRawBrightness(BlockPos pos) { return 15; }

    // blocks
    @Override public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    /**
     * Nothing here checks that the position is inside the build height or that the block there
     * takes a block entity, while Minecraft drops the block entity in either case.
     */
    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
    }
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }
    /** Sets the state, runs onRemove/onPlace, keeps the block entity in step, then lets the six neighbours update their shape (unless flag 16). */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        if (!f_46443_) old.onRemove(this, pos, state, (flags & 64) != 0);
        if (!old.is(state.getBlock())) removeBlockEntity(pos);
        BlockEntity be = blockEntities.get(pos);
        if (be != null) be.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock eb && (be = eb.newBlockEntity(pos, state)) != null) setBlockEntity(be);
        if (!f_46443_) state.onPlace(this, pos, old, (flags & 64) != 0);
        if ((flags & 16) == 0 && recursionLeft > 0) {
            for (Direction d : Direction.values()) {
                BlockPos np = pos.relative(d);
                BlockState ns = getBlockState(np), updated = ns.updateShape(d.getOpposite(), state, this, np, pos);
                if (updated != ns) {
                    if (updated.isAir() && !ns.isAir()) destroyBlock(np, (flags & 32) == 0, null, recursionLeft - 1);
                    else setBlock(np, updated, flags & ~32, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null, 512); }
    public boolean m_46961_(BlockPos pos, boolean drop) { return destroyBlock(pos, drop); }
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop && this instanceof ServerLevel server) {
            LootParams.Builder params = new LootParams.Builder(server).withParameter(LootContextParams.ORIGIN, new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5))
                    .withParameter(LootContextParams.BLOCK_STATE, state).withParameter(LootContextParams.BLOCK_ENTITY, getBlockEntity(pos))
                    .withParameter(LootContextParams.THIS_ENTITY, breaker);
            state.getDrops(params).forEach(s -> Containers.dropItemStack(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, s.copy()));
        }
        // This always leaves air, while Minecraft sets the block form of the position's fluid, so
        // a waterlogged block leaves its water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3, recursionLeft);
    }

    /**
     * The block argument is ignored, so each position holds one pending tick, run on whatever
     * state is there when due; Minecraft keys ticks by position and block and skips a tick whose
     * block has changed.
     */
    @Override public void scheduleTick(BlockPos pos, Block block, int delay) { blockTicks.putIfAbsent(pos.immutable(), gameTime + delay); }

    /**
     * This is empty here, and setBlock does not call it, so flag 1 never reaches neighborChanged
     * on nearby blocks as it does in Minecraft.
     */
    public void blockUpdated(BlockPos pos, Block block) {}
    public void m_46717_(BlockPos pos, Block block) {}
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    // entities
    public boolean addFreshEntity(Entity entity) {
        // This always returns true and only skips the very same object already listed, while
        // Minecraft refuses an entity whose UUID the level already holds.
        entity.setLevel(this);
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }
    public boolean m_7967_(Entity entity) { return addFreshEntity(entity); }
    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }
    @Override public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    /** Advances game and day time, runs due block ticks and block-entity tickers, ticks entities (and the block each stands in) and drops removed ones. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        gameTime++;
        dayTime++;
        for (Map.Entry<BlockPos, Long> due : new ArrayList<>(blockTicks.entrySet())) {
            if (due.getValue() > gameTime) continue;
            blockTicks.remove(due.getKey());
            if (this instanceof ServerLevel server) getBlockState(due.getKey()).tick(server, due.getKey(), random);
        }
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved() || !(be.getBlockState().getBlock() instanceof EntityBlock eb)) continue;
            BlockEntityTicker ticker = eb.getTicker(this, be.getBlockState(), be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), be.getBlockState(), be);
        }
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved()) e.tick();
            // Only the block at the entity's own position gets entityInside, while Minecraft calls
            // it for every block its bounding box overlaps.
            if (!e.isRemoved()) getBlockState(e.blockPosition()).entityInside(this, e.blockPosition(), e);
        }
        entities.removeIf(Entity::isRemoved);
    }
}
