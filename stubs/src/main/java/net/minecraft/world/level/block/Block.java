/* Plain stand-in for the host (Minecraft), written from the mod's callers: a block type: builds its states from createBlockStateDefinition, holds the default state, and the placement/break hooks. */
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Every Block built here, registered or not, appends its states to one static list at
 * construction, and a state's id is its position in that list, so ids follow construction order
 * rather than the game's state registry.
 */
public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1, UPDATE_CLIENTS = 2, UPDATE_KNOWN_SHAPE = 16;
    private static final List<BlockState> STATE_IDS = new ArrayList<>();
    /** Host-internal: the tags this block is in (read by BlockState.is(TagKey)). */
    public final Set<TagKey<Block>> tags = new HashSet<>();
    protected final StateDefinition<Block, BlockState> stateDefinition;
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = f_49792_ = builder.create(BlockState::new);
        STATE_IDS.addAll(stateDefinition.getPossibleStates());
        registerDefaultState(stateDefinition.any());
    }

    protected MapCodec<? extends Block> codec() { return simpleCodec(Block::new); }

    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return Shapes.box(x0 / 16, y0 / 16, z0 / 16, x1 / 16, y1 / 16, z1 / 16);
    }
    public static VoxelShape m_49796_(double x0, double y0, double z0, double x1, double y1, double z1) { return box(x0, y0, z0, x1, y1, z1); }
    /**
     * A state that is not in the list gets -1 from indexOf here, where the game returns 0; null
     * gives 0 in both.
     */
    public static int getId(BlockState state) { return state == null ? 0 : STATE_IDS.indexOf(state); }
    public static int m_49956_(BlockState state) { return getId(state); }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { m_7926_(builder); }
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { defaultState = state; }
    protected final void m_49959_(BlockState state) { registerDefaultState(state); }
    public final BlockState defaultBlockState() { return defaultState; }
    public final BlockState m_49966_() { return defaultBlockState(); }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    public BlockState getStateForPlacement(BlockPlaceContext ctx) { return m_5573_(ctx); }
    public BlockState m_5573_(BlockPlaceContext ctx) { return defaultBlockState(); }
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) { m_6402_(level, pos, state, placer, stack); }
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { m_5707_(level, pos, state, player); return state; }
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {}

    @Override public Item asItem() { return Item.byBlock(this); }
    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
