/* Plain stand-in for the host (Minecraft), written from the mod's callers: a half-block slab (bottom, top or double), waterloggable. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Placement here always gives the default dry bottom slab, because no placement or replace logic
 * exists; in the game a second slab merges into a double one, and placing in water sets
 * WATERLOGGED.
 */
public class SlabBlock extends Block implements SimpleWaterloggedBlock {
    public static final EnumProperty<SlabType> TYPE = BlockStateProperties.SLAB_TYPE;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public SlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(TYPE, SlabType.BOTTOM).setValue(WATERLOGGED, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.add(TYPE, WATERLOGGED); }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return switch (state.getValue(TYPE)) { case BOTTOM -> box(0, 0, 0, 16, 8, 16); case TOP -> box(0, 8, 0, 16, 16, 16); case DOUBLE -> Shapes.block(); };
    }
    @Override public FluidState m_5888_(BlockState state) { return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.m_5888_(state); }
}
