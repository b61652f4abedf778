/* Plain stand-in for the host (Minecraft), written from the mod's callers: a block's overridable hooks (1.21 names dispatch to the 1.20.1 names), its properties, and the state base that the host calls through. */
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.extensions.IForgeBlock;

/**
 * Drops, pathfinding, face support, replacement by an item and right-click handling are simpler
 * here than in the game, as noted at each method; otherwise the state base sends each query to its
 * block with itself as the state.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    public BlockBehaviour(Properties properties) { this.properties = properties; }

    /** A block type's codec: its properties are not saved, so a read block gets fresh ones, as in the game. */
    protected static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return new MapCodec<>() {
            @Override public void encode(B block, CompoundTag into) {}
            @Override public B decode(CompoundTag from) { return factory.apply(Properties.of()); }
        };
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return m_6227_(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) { return m_49635_(state, params); }
    /**
     * Every block drops exactly one of its own item here, or nothing when that item is empty, with
     * no loot table or tool check; stone therefore gives a stone item even by hand, where the
     * game's loot table gives cobblestone and only to a pickaxe.
     */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        ItemStack stack = new ItemStack(state.getBlock());
        return stack.isEmpty() ? List.of() : List.of(stack);
    }

    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) { m_6810_(state, level, pos, newState, moved); }
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) { m_6807_(state, level, pos, oldState, moved); }
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {}

    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        return m_7417_(state, dir, neighbour, level, pos, neighbourPos);
    }
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) { return state; }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return m_7898_(state, level, pos); }
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return m_5940_(state, level, pos, ctx); }
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.block(); }
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return m_5939_(state, level, pos, ctx); }
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return properties.hasCollision ? getShape(state, level, pos, ctx) : Shapes.empty();
    }

    protected FluidState getFluidState(BlockState state) { return m_5888_(state); }
    public FluidState m_5888_(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }

    protected BlockState rotate(BlockState state, Rotation rotation) { return m_6843_(state, rotation); }
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }
    protected BlockState mirror(BlockState state, Mirror mirror) { return m_6943_(state, mirror); }
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }

    protected RenderShape getRenderShape(BlockState state) { return m_7514_(state); }
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { m_213897_(state, level, pos, random); }
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {}
    public boolean m_7278_(BlockState state) { return false; }
    public int m_6782_(BlockState state, Level level, BlockPos pos) { return 0; }
    /**
     * This check asks only whether the block has collision, for every computation type; the game's
     * default looks for a full-block collision shape on land and in air and for water in the water
     * case, so a block with a partial collision shape counts as blocked here.
     */
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) { return !properties.hasCollision; }

    public static class Properties {
        float destroyTime, explosionResistance;
        boolean hasCollision = true, canOcclude = true, replaceable, isAir, requiresCorrectToolForDrops;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        PushReaction pushReaction = PushReaction.NORMAL;

        public static Properties of() { return new Properties(); }
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties p = new Properties(), o = block.properties;
            p.destroyTime = o.destroyTime; p.explosionResistance = o.explosionResistance; p.hasCollision = o.hasCollision; p.canOcclude = o.canOcclude;
            p.replaceable = o.replaceable; p.isAir = o.isAir; p.requiresCorrectToolForDrops = o.requiresCorrectToolForDrops; p.pushReaction = o.pushReaction;
            p.lightEmission = o.lightEmission;
            return p;
        }
        public Properties strength(float time, float resistance) { destroyTime = time; explosionResistance = resistance; return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties air() { isAir = true; return this; }
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        public Properties pushReaction(PushReaction reaction) { pushReaction = reaction; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> emission) { lightEmission = emission; return this; }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

        private BlockState self() { return (BlockState) this; }

        public Block getBlock() { return owner; }
        public Block m_60734_() { return getBlock(); }
        public boolean is(Block block) { return owner == block; }
        public boolean m_60713_(Block block) { return is(block); }
        public boolean is(TagKey<Block> tag) { return owner.tags.contains(tag); }
        public boolean m_204336_(TagKey<Block> tag) { return is(tag); }
        public boolean isAir() { return owner.properties.isAir; }
        public boolean hasBlockEntity() { return owner instanceof EntityBlock; }
        /** A block's own hook (the older Forge extension) decides first; null keeps the property. */
        public PushReaction getPistonPushReaction() {
            PushReaction own = owner instanceof IForgeBlock hook ? hook.getPistonPushReaction(self()) : null;
            return own != null ? own : owner.properties.pushReaction;
        }

        public boolean canBeReplaced() { return owner.properties.replaceable; }
        public boolean m_247087_() { return canBeReplaced(); }
        /**
         * The context is ignored, so a replaceable block can be replaced here even by its own item
         * in hand, which the game's default refuses.
         */
        public boolean canBeReplaced(BlockPlaceContext ctx) { return canBeReplaced(); }
        public boolean m_60629_(BlockPlaceContext ctx) { return canBeReplaced(ctx); }
        public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(self(), level, pos); }
        public boolean m_60710_(LevelReader level, BlockPos pos) { return canSurvive(level, pos); }

        public BlockState rotate(Rotation rotation) { return owner.rotate(self(), rotation); }
        public BlockState m_60717_(Rotation rotation) { return rotate(rotation); }
        public BlockState mirror(Mirror mirror) { return owner.mirror(self(), mirror); }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) { return owner.getShape(self(), level, pos, CollisionContext.empty()); }
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return owner.getCollisionShape(self(), level, pos, CollisionContext.empty()); }
        public FluidState getFluidState() { return owner.getFluidState(self()); }
        public RenderShape getRenderShape() { return owner.getRenderShape(self()); }

        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
            // A face counts as sturdy here only when a single collision box reaches that face and
            // covers it fully; the game tests its support shape across the whole face, so a face
            // filled by two half boxes is sturdy in the game but not here.
            return getCollisionShape(level, pos).toAabbs().stream().anyMatch(b -> switch (face) {
                case DOWN -> b.minY <= 0 && spans(b.minX, b.maxX) && spans(b.minZ, b.maxZ);
                case UP -> b.maxY >= 1 && spans(b.minX, b.maxX) && spans(b.minZ, b.maxZ);
                case NORTH -> b.minZ <= 0 && spans(b.minX, b.maxX) && spans(b.minY, b.maxY);
                case SOUTH -> b.maxZ >= 1 && spans(b.minX, b.maxX) && spans(b.minY, b.maxY);
                case WEST -> b.minX <= 0 && spans(b.minY, b.maxY) && spans(b.minZ, b.maxZ);
                case EAST -> b.maxX >= 1 && spans(b.minY, b.maxY) && spans(b.minZ, b.maxZ);
            });
        }
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return isFaceSturdy(level, pos, face); }
        public boolean isSolidRender(BlockGetter level, BlockPos pos) {
            return owner.properties.canOcclude && getShape(level, pos).toAabbs().stream()
                    .anyMatch(b -> spans(b.minX, b.maxX) && spans(b.minY, b.maxY) && spans(b.minZ, b.maxZ));
        }
        private static boolean spans(double min, double max) { return min <= 0 && max >= 1; }

        public BlockState updateShape(Direction dir, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
            return owner.updateShape(self(), dir, neighbour, level, pos, neighbourPos);
        }
        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean moved) { owner.onPlace(self(), level, pos, oldState, moved); }
        public void onRemove(Level level, BlockPos pos, BlockState newState, boolean moved) { owner.onRemove(self(), level, pos, newState, moved); }
        public List<ItemStack> getDrops(LootParams.Builder params) { return owner.getDrops(self(), params); }
        /** Host-internal: a scheduled block tick is due. */
        public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(self(), level, pos, random); }
        /** Host-internal: an entity is inside this block's cell. */
        public void entityInside(Level level, BlockPos pos, Entity entity) { owner.entityInside(self(), level, pos, entity); }
        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return owner.useWithoutItem(self(), level, hit.getBlockPos(), player, hit);
        }
        public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.useItemOn(stack, self(), level, hit.getBlockPos(), player, hand, hit);
        }
        /** Host-internal: a player's right-click on this block (item first, then the empty-hand use). */
        public InteractionResult use(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            // Unlike the game, holding an item while sneaking does not skip the block, and when
            // the block passes, the held item's own use is not tried.
            ItemInteractionResult r = useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) return useWithoutItem(level, player, hit);
            return r.result();
        }
    }
}
